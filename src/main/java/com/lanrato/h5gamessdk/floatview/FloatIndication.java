/*
 * Shows a centered horizontal row of small dots, one per page, where the dot at the selected
 * position uses a white drawable and every other dot uses a grey one. bind builds the dots from a
 * count and then selects one, while selected repaints every dot held in indicationViews, so it
 * only has an effect after initIndication has filled that list.
 */
package com.lanrato.h5gamessdk.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;

import java.util.ArrayList;

public class FloatIndication extends LinearLayout {
    private ArrayList<View> indicationViews = new ArrayList<>();

    public FloatIndication(Context context) {
        super(context);
        initView();
    }

    public FloatIndication(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatIndication(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
    }

    /**
     * A count of 0 or 1 sets the view to GONE and skips rebuilding, so dots from an earlier bind
     * stay in the list; the else branch leaves visibility unchanged, and a negative position is
     * clamped to 0.
     */
    public void bind(int count, int position) {
        if (count <= 1) {
            setVisibility(GONE);
        } else {
            initIndication(count);
        }
        position = Math.max(position, 0);
        selected(position);
    }

    /**
     * Removes the old dots from both the layout and the list before adding count new 5dp square
     * views, so list index i and child index i always refer to the same dot.
     */
    private void initIndication(int count) {
        removeAllViews();
        indicationViews.clear();
        for (int i = 0; i < count; i++) {
            View view = new View(getContext());
            LayoutParams params = new LayoutParams(ScreenUtils.dip2px(getContext(), 5), ScreenUtils.dip2px(getContext(), 5));
            view.setLayoutParams(params);
            indicationViews.add(view);
            // The margin is written into the params object already attached to the view, so it
            // takes effect without setting the params again.
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.leftMargin = ScreenUtils.dip2px(getContext(), 5);
            addView(view);
        }
    }

    /**
     * 选中item
     *
     * @param position 当前位置
     */
    public void selected(int position) {
        // A position outside 0..size-1 matches no dot, so every dot turns grey.
        for (int i = 0; i < indicationViews.size(); i++) {
            indicationViews.get(i).setBackgroundDrawable(getContext().getResources().getDrawable(ResourceMan.getDrawableId(getContext(), i == position ? "sq_h5_sdk_drawable_white_point" : "sq_h5_sdk_drawable_grey_point")));
        }

    }
}
