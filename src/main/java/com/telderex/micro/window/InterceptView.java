/*
 * A View that consumes all touches once a GameFloatWindow is set. It moves that window's
 * layoutParams through updatePosition during a drag, and on release either animates the window
 * horizontally to an edge or calls performClick. Touch state lives in the down fields from
 * ACTION_DOWN until the next gesture. The settle animator is kept so a new touch can stop it.
 */
package com.telderex.micro.window;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telderex.micro.floatwindow.AnimatorCleanupListener;
import com.telderex.micro.floatwindow.GameFloatWindow;

/**
 * Transparent layer over the small float window: it takes every touch from the game view beneath,
 * drags the window, settles it on the nearer screen edge and treats a plain tap as a click.
 */
public class InterceptView extends View {

    public GameFloatWindow window;
    public ValueAnimator animator;
    /**
     * The system's scaled touch slop is the distance a finger must travel before a gesture counts
     * as a drag.
     */
    public final int touchSlop;
    public float downRawX;
    public float downRawY;
    public int downX;
    public int downY;
    public boolean dragging;

    public InterceptView(Context context) {
        this(context, null);
    }

    public InterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable makes performClick run the click listener and accessibility handling.
        setClickable(true);
    }

    public void setWindow(GameFloatWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a window with layout parameters is attached, touches take default View handling.
        if (window == null || window.layoutParams == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running settle first makes the drag start from where the window
                // currently is.
                if (animator != null) {
                    animator.cancel();
                }
                // Raw screen coordinates are used because this view moves with the window;
                // view-relative positions would shift under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = window.layoutParams.x;
                downY = window.layoutParams.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 8 px, moving 5,5 (about 7.1) stays a tap, while 6,6 (about 8.5)
                // starts a drag. Once set, dragging stays true for the rest of the gesture.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    window.updatePosition(downX + (int) dx, downY + (int) dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settleToEdge();
                } else {
                    performClick();
                }
                return true;
            // A cancelled gesture is consumed without a click or a settle, so the window stays
            // where the drag left it.
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public final void settleToEdge() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int windowWidth = window.rootView.getWidth();
        final int startX = window.layoutParams.x;
        // The window's centre is compared with the screen's middle using integer halves. With a
        // 1080 px screen and a 200 px window, x = 300 (centre 400) settles to 0, and x = 500
        // (centre 600) settles to 880.
        int endX = startX + windowWidth / 2 < screenWidth / 2 ? 0 : screenWidth - windowWidth;
        // Only x is animated; y is fixed at its value when the finger lifts.
        final int y = window.layoutParams.y;
        animator = ValueAnimator.ofInt(startX, endX);
        animator.setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                window.updatePosition((Integer) animation.getAnimatedValue(), y);
            }
        });
        animator.addListener(new AnimatorCleanupListener(this));
        animator.start();
    }
}
