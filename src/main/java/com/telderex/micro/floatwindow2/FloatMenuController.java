/*
 * Drives one floating window through a WindowFloatView. The constructor sets its size,
 * top-left-based start position and content view, installs touch handling, and then calls show.
 * Drag events move the window by incremental deltas clamped to the screen. A release either snaps
 * the window to its nearest edge (mode 3) or animates it back to the configured start (mode 4).
 * The shared animator field holds the single running release animation: FloatAnimatorListener
 * nulls it when it ends, and a new press cancels it. In mode 3, a Handler message fades the
 * content to half opacity one second after release.
 */
package com.telderex.micro.floatwindow2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

/**
 * Owns one floating window. It adds the window on first show and again on a show after hide,
 * keeps drags inside the screen, snaps or returns the window on release, and fades it to half
 * opacity afterwards.
 */
public class FloatMenuController extends FloatMenu {

    /**
     * shown is true between a successful show and the next hide; firstShow true means the next
     * show must add the window instead of only making it visible.
     */
    public boolean shown = false;
    public boolean firstShow = true;
    public FloatView view;
    public FloatMenuBuilder config;
    public TimeInterpolator interpolator;
    /**
     * Release animation in progress, or null; FloatAnimatorListener resets it to null on end or
     * cancel, which the mode 3 null check depends on.
     */
    public ValueAnimator animator;
    /**
     * Only ACTION_UP recomputes this; onTouch returns its current value for every event type.
     */
    public boolean clicked = false;

    public FloatMenuController(FloatMenuBuilder config) {
        this.config = config;
        // Always a WindowFloatView, which the casts throughout this class depend on.
        this.view = new WindowFloatView(config.context, null);
        // Runs before handler is assigned, which works because the listener reads handler only
        // when a touch arrives.
        initTouchListener();

        view.setSize(this.config.width, this.config.height);
        // Only stored in the layout params here; it takes effect when show adds the window.
        view.setGravityPosition(Gravity.START | Gravity.TOP, this.config.x, this.config.y);
        view.setView(this.config.view);

        // Handler(Callback) binds to the Looper of the constructing thread, so the controller must
        // be built on a thread that has one.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == ALPHA) {
                    // Fades config.view from 1 to 0.5 over animDuration, using a local animator
                    // separate from the animator field.
                    ValueAnimator animator = ValueAnimator.ofFloat(1f,0.5f);
                    // This may still be null if startAnimation has never run, in which case
                    // ValueAnimator interpolates linearly.
                    TimeInterpolator i = config.interpolator;
                    animator.setInterpolator(i);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            config.view.setAlpha((float) animation.getAnimatedValue());
                        }
                    });
                    animator.setDuration(config.animDuration).start();
                }
                // Returning true marks every message as handled.
                return true;
            }
        });
        // Tries to add the window as soon as the controller is built.
        show();
    }

    public Handler handler;
    /**
     * Message code for the delayed fade; ACTION_DOWN removes any pending one.
     */
    private static final int ALPHA = 1;

    /**
     * Pixel distance below which a press counts as a click; it is read from ViewConfiguration here
     * and again when show makes the window visible.
     */
    public int touchSlop;
    /**
     * The press point is kept for the whole gesture, unlike the listener's downX/downY, which
     * advance on each move.
     */
    public float downRawX;
    public float downRawY;
    public float upRawX;
    public float upRawY;

    public final void initTouchListener() {
        // 模式 1 不处理拖动
        if (config.animMode == 1) {
            return;
        }
        touchSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();

        config.view.setOnTouchListener(new View.OnTouchListener() {
            // These belong to the listener instance and persist across the events of a gesture.
            float dx, downX, downY;
            int x, y;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A new press stops any snap or return animation (the cancel reaches
                        // FloatAnimatorListener, which clears animator), drops a pending fade, and
                        // shows the content fully opaque.
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }
                        handler.removeMessages(ALPHA);
                        //透明度置1
                        config.view.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are taken from the previous event, not from the press, because
                        // downX/downY move at the end of each MOVE. Example: stored x 200 and a
                        // finger 15 px to the right since the last event give x 215 before
                        // clamping.
                        dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        x = (int) (((WindowFloatView)view).x + dx);
                        y = (int) (((WindowFloatView)view).y + dy);
                        // Keeps x between minX and screenWidth - viewWidth - edgeMargin; for
                        // example, a 1080 screen, 100 view and 20 margin cap x at 960.
                        if (x < config.minX) {
                            x = config.minX;
                        } else if (x > ScreenUtil.getScreenWidth(config.context) - v.getWidth() - config.edgeMargin) {
                            x = ScreenUtil.getScreenWidth(config.context) - v.getWidth() - config.edgeMargin;
                        }

                        // The vertical clamp has no margin: y stays between 0 and screenHeight -
                        // viewHeight.
                        if (y < 0) {
                            y = 0;
                        } else if (y > ScreenUtil.getScreenHeight(config.context) - v.getHeight()) {
                            y = ScreenUtil.getScreenHeight(config.context) - v.getHeight();
                        }
                        // updatePosition also stores x/y in WindowFloatView, which the next MOVE
                        // builds on.
                        view.updatePosition(x, y);

                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upRawX = event.getRawX();
                        upRawY = event.getRawY();
                        // Compares against the press point of the whole gesture, so a drag that
                        // ends near where it started still counts as a click. Example: with
                        // touchSlop 24, a net move of 10 px and 5 px is a click.
                        clicked = Math.abs(upRawX - downRawX) < touchSlop && Math.abs(upRawY - downRawY) < touchSlop;
                        if (clicked) {
                            // 按下与抬起的位置相差都小于 touchSlop 时，才视为点击
                            if (config.clickListener != null) {
                                config.clickListener.onClick(v);
                            }
                        }
                        // The release behaviour below runs whether or not the gesture was a click.
                        switch (config.animMode) {
                            case 3:
                                int startX = ((WindowFloatView)view).x;
                                int startY = ((WindowFloatView)view).y;
                                int screenHeight = ScreenUtil.getScreenHeight(config.context);
                                int screenWidth = ScreenUtil.getScreenWidth(config.context);

                                // Uses integer half-sizes; a 100×100 view at (50, 900) on a
                                // 1080×1920 screen gives a center of (100, 950).
                                final float centerX = getViewX() + v.getWidth() / 2;
                                float centerY = getViewY() + v.getHeight() / 2;

                                // Distances from the center to the top, bottom, left and right
                                // edges, in the order the cases below follow. With the example
                                // above they are 950, 970, 100 and 980, so index 2 (left) wins.
                                float[] data = new float[4];
                                data[0] = centerY;
                                data[1] = screenHeight - centerY;
                                data[2] = centerX;
                                data[3] = screenWidth - centerX;
                                int endX = getViewX(), endY = getViewY();
                                int index = getNearestIndex(data);

                                // Each case changes one coordinate only: top and bottom keep x,
                                // left and right keep y. Left snaps to minX, right leaves
                                // edgeMargin, and top and bottom sit flush.
                                switch (index) {
                                    case 0:
                                        endX = getViewX();
                                        endY = 0;
                                        break;
                                    case 1:
                                        endX = getViewX();
                                        endY = screenHeight - v.getHeight();
                                        break;
                                    case 2:
                                        endX = config.minX;
                                        endY = getViewY();
                                        break;
                                    case 3:
                                        endX = screenWidth - v.getWidth() - config.edgeMargin;
                                        endY = getViewY();
                                        break;
                                }

                                // One axis always matches, so at most one single-axis animator is
                                // built; if the window already sits on the target edge, none is
                                // built.
                                if (startX == endX) {
                                    if (startY != endY) {
                                        // With no target property, the animator only produces
                                        // values; the update listener applies them and reads the
                                        // other coordinate fresh on each frame.
                                        animator = ObjectAnimator.ofInt(startY, endY);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                int animProgressPosition = (int) animation.getAnimatedValue();
                                                ((WindowFloatView)view).updatePosition(getViewX(), animProgressPosition);
                                            }
                                        });
                                    }
                                } else {
                                    if (startY == endY) {
                                        animator = ObjectAnimator.ofInt(startX, endX);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                int animProgressPosition = (int) animation.getAnimatedValue();
                                                ((WindowFloatView)view).updatePosition(animProgressPosition, getViewY());
                                            }
                                        });
                                    }
                                }

                                // Skipped when the window already sits on the edge, but the fade
                                // is still scheduled.
                                if (animator != null) {
                                    startAnimation(FloatMenuController.this);
                                }

                                // The fade starts one second after release, independent of the
                                // snap duration; a press before then removes the message.
                                handler.sendEmptyMessageDelayed(ALPHA, 1000);

                                break;
                            case 4:
                                // Animates both coordinates together back to config.x and
                                // config.y; the names "x" and "y" only label the values read back
                                // in the update listener. No fade is scheduled in this mode.
                                PropertyValuesHolder x = PropertyValuesHolder.ofInt("x", ((WindowFloatView)view).x, config.x);
                                PropertyValuesHolder y = PropertyValuesHolder.ofInt("y", ((WindowFloatView)view).y, config.y);
                                animator = ObjectAnimator.ofPropertyValuesHolder(x, y);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        final int nowX = (int) animation.getAnimatedValue("x");
                                        final int nowY = (int) animation.getAnimatedValue("y");
                                        view.updatePosition(nowX,nowY);
                                    }
                                });
                                startAnimation(FloatMenuController.this);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return clicked;
            }
        });
    }

    /**
     * Requires controller.animator to be non-null. If the builder gave no interpolator, one
     * DecelerateInterpolator is created, kept on the controller and written into config, so later
     * release animations and the fade share it.
     */
    public static void startAnimation(FloatMenuController controller) {
        if (controller.config.interpolator == null) {
            if (controller.interpolator == null) {
                controller.interpolator = new DecelerateInterpolator();
            }
            controller.config.interpolator = controller.interpolator;
        }
        controller.animator.setInterpolator(controller.config.interpolator);
        // The end listener clears animator, so each release builds a new one.
        controller.animator.addListener(new FloatAnimatorListener(controller));
        controller.animator.setDuration(controller.config.animDuration).start();
    }

    /**
     * Reads the position cached in WindowFloatView, which only setGravityPosition and
     * updatePosition keep current.
     */
    public int getViewX() {
        return ((WindowFloatView)view).x;
    }

    public int getViewY() {
        return ((WindowFloatView)view).y;
    }

    /**
     * Returns the index of the smallest of the first four values, so data needs at least four
     * entries. Ties keep the earlier index, so top beats bottom and left beats right at equal
     * distance.
     */
    private static int getNearestIndex(float[] data) {
        int index = 0;
        float recently = data[index];
        for (int i = 1; i < 4; i++) {
            float d = data[i];
            if (d < recently) {
                index = i;
                recently = d;
            }
        }
        return index;
    }

    @Override
    public void show() {
        // Each show starts the content at half opacity, the same level the fade ends at.
        config.view.setAlpha(0.5f);
        if (firstShow) {
            WindowFloatView windowFloatView = (WindowFloatView)view;
            try {
                Log.d("FloatPhone", "init");
                WindowManager.LayoutParams layoutParams = windowFloatView.layoutParams;
                // Sets the window type on every add, because WindowFloatView leaves it unset.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                windowFloatView.windowManager.addView(windowFloatView.view, layoutParams);
            } catch (Exception e) {
                // The menu stays hidden, and the next show tries to add it again.
                Log.d("FloatPhone", "addView failed: " + e);
                return;
            }
            firstShow = false;
            // Cleared so updatePosition moves the window again after a re-add.
            windowFloatView.removed = false;
            shown = true;
        } else {
            // While the window stays added, later calls only set visibility and refresh
            // touchSlop.
            if (shown) {
                return;
            }
            touchSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();
            config.view.setVisibility(View.VISIBLE);
            shown = true;
        }
    }

    @Override
    public void hide() {
        WindowFloatView windowFloatView = (WindowFloatView)view;

        if (!windowFloatView.removed) {
            // Removal happens at once, and removed is set so updatePosition and later hides skip
            // the window.
            windowFloatView.windowManager.removeViewImmediate(windowFloatView.view);
            windowFloatView.removed = true;
            // The next show adds the window again.
            firstShow = true;
        }

        shown = false;
    }

}
