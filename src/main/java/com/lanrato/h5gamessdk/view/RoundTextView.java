/*
 * A TextView whose background is a rounded-corner GradientDrawable with fixed horizontal padding,
 * and whose setBackgroundColor recolors that shape instead of replacing it.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ScreenUtils;

/**
 * 圆角 带背景色
 */
public class RoundTextView extends TextView {

    private final String rtvBgColor = "#0053C3FC";

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 创建背景图形
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(rtvBgColor));
        // The 5dp corner radius and 8dp left/right padding are converted to pixels for this
        // screen; vertical padding is zero.
        drawable.setCornerRadius(ScreenUtils.dip2px(context, 5.0f));
        setPadding(ScreenUtils.dip2px(context, 8.0f), 0, ScreenUtils.dip2px(context, 8.0f), 0);
        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Relies on the background still being the GradientDrawable from the constructor, so the
        // rounded corners are kept.
        GradientDrawable background = (GradientDrawable) getBackground();
        background.setColor(color);
    }
}
