/*
 * Custom View with no XML attributes read; every setting comes from public fields or setters. The
 * setters store the value and call invalidate, and onDraw repaints from the fields each time. Only
 * setProgress clamps to 0..max; assigning the fields directly bypasses that.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress of the force-upgrade download: the finished arc in the finished colour over a
 * grey ring, with the percentage and its suffix in the middle.
 */
public class CircleProgress extends View {

    public int progress;
    public int max = 100;
    public String suffixText = "";
    public int finishedColor = Color.WHITE;
    public int unfinishedColor = 0xFF616161;
    /**
     * One paint serves both arcs; onDraw switches its colour between the two draws, so the order
     * there matters.
     */
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke and text sizes are in dp, scaled to pixels by screen density.
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setFinishedColor(int color) {
        this.finishedColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // With max 100, 130 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is inset by half the stroke so the stroke, which is centred on the path,
        // is not cut off at the view edges.
        float inset = ringPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(unfinishedColor);
        canvas.drawArc(rect, 0, 360, false, ringPaint);
        ringPaint.setColor(finishedColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. Progress 25 of 100 sweeps
        // 90 degrees, to the right-hand side.
        canvas.drawArc(rect, -90, 360f * progress / max, false, ringPaint);
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically on the view's middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + suffixText, getWidth() / 2f, baseline, textPaint);
    }
}
