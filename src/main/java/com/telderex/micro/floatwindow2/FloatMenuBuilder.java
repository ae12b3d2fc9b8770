/*
 * Settings holder read by FloatMenuController: content view, window size, start position, release
 * mode, animation timing and click callback. Mode 3 and 300 ms are the defaults.
 */
package com.telderex.micro.floatwindow2;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FloatMenuBuilder {
    public View view;
    public Context context;

    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    //初始坐标
    public int x, y;
    // 1: 不可拖动；3: 松手后吸附到最近的边；4: 松手后回到初始坐标
    public int animMode;
    public long animDuration;
    public TimeInterpolator interpolator;
    public View.OnClickListener clickListener;

    /**
     * minX is both the left drag limit and the left snap target; edgeMargin is the gap kept from
     * the right edge.
     */
    public int minX;
    public int edgeMargin;

    public FloatMenuBuilder(Context context) {
        animMode = 3;
        animDuration = 300;
        this.context = context;
    }
}
