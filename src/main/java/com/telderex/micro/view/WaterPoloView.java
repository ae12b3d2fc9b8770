/*
 * A translucent disc with a coloured wave-topped fill clipped to it. setProgress stores a clamped
 * percentage and, on its first call, starts an endless animator that advances the wave phase and
 * redraws each frame. stopAnimation, which also runs on detach, cancels the animator and drops it,
 * so a later setProgress starts a fresh one. onDraw rebuilds both paths every frame from the
 * current size, level and phase.
 */
package com.telderex.micro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telderex.micro.theme.ThemeColors;

/**
 * Round "water ball" behind the float button: the water level shows the download percentage and
 * its surface waves while the download runs.
 */
public class WaterPoloView extends View {

    public float progress;
    public float phase;
    public ValueAnimator animator;
    public final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path wavePath = new Path();
    public final Path clipPath = new Path();

    public WaterPoloView(Context context) {
        this(context, null);
    }

    public WaterPoloView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ballPaint.setColor(0x99202329);
        waterPaint.setColor(ThemeColors.getThemeColor(context));
    }

    /**
     * percent is 0 to 100; the first call starts the wave.
     */
    public void setProgress(float percent) {
        progress = Math.max(0f, Math.min(percent, 100f));
        if (animator == null) {
            // One cycle runs the phase over 0 to 2π, exactly one sine period, so the repeat loops
            // without a visible jump.
            animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            animator.setDuration(1500L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        invalidate();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets the next setProgress create a new animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float r = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2f, h / 2f, r, ballPaint);
        // The water level is measured from the top. With h = 200 and 25% it is 150, a quarter of
        // the way up.
        float level = h - h * progress / 100f;
        // The wave height is a twentieth of the view height, 10 px at h = 200.
        float amplitude = h / 20f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        // One full sine period spans the width, sampled every 2 px. The path goes from the
        // bottom-left corner along the wave to the bottom-right and closes, filling everything
        // below the surface.
        for (int x = 0; x <= w; x += 2) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(phase + 2 * Math.PI * x / w));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        // The save/restore pair limits the circular clip to the water fill, so later drawing is
        // not clipped.
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, waterPaint);
        canvas.restore();
    }
}
