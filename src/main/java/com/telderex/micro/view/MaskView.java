/*
 * A view that fills a rounded rectangle in the theme primary colour from its left edge across a
 * percentage of its width. setOffset stores the percentage and requests a redraw, and onDraw turns
 * it into the rectangle's right edge.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telderex.micro.R;

public class MaskView extends View {
    public int radius;
    public Paint paint;
    /**
     * A percentage of the width; 0 draws an empty rectangle.
     */
    public float offset = 0.0f;
    public RectF rect = new RectF();

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.micro_theme_primary_color));
        paint.setStyle(Paint.Style.FILL);
        // Corner radius in pixels, used for both x and y.
        radius = getResources().getDimensionPixelSize(R.dimen.float_button_bg_radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example: width 200 and offset 25 give a right edge at 50. Values above 100 reach past
        // the view's width.
        rect.set(0, 0, (float) getWidth() * offset / 100.0f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }
}
