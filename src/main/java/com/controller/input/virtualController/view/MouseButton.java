/*
 * Draws an on-screen button from a label and optional background and icon drawables, and turns
 * touches on it into click, long-click and release notifications for registered
 * MouseButtonListeners. A press starts a one-shot long-click timer that a release cancels, so
 * onLongClick fires only if the press lasts timerLongClickTimeout. In edit mode, touches are also
 * handed to the inherited drag listener, and a release with almost no movement is reported to the
 * edit-click listener. checkMovement lets another MouseButton on the same layer press or release
 * this one, based on a position and that button's pressed state.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MouseButton extends VirtualControllerElementNew {

    private VirtualControllerElementNew.OnEditClickListener mOnEditClickListener;
    private List<MouseButtonListener> listeners = new ArrayList<>();
    private String text = "";
    private String bgNId = null, bgHId = null;
    private String srcId = null;
    /**
     * Delay in milliseconds from a press to the long-click callback. Timer.schedule takes
     * milliseconds, so 3000 is three seconds.
     */
    private long timerLongClickTimeout = 3000L;
    private Timer timerLongClick = null;
    private TimerLongClickTimerTask longClickTimerTask = null;
    private final Paint paint = new Paint();
    /**
     * The button whose press currently holds this one down through checkMovement. It is null when
     * no button does, and only that button can release this one again.
     */
    private MouseButton movingButton = null;
    public boolean isPressed = false;
    private int cmd;
    /**
     * When true, drawing uses the highlighted background bgHId in place of bgNId.
     */
    private boolean bShowHLBg = false;
    /**
     * Only buttons with equal layer values affect each other in checkMovement.
     */
    private int layer;



    /**
     * Callbacks for press, long press and release. onLongClick is invoked from the Timer's
     * background thread, not from the thread that delivered the touch.
     */
    public interface MouseButtonListener {
        void onClick();

        void onLongClick();

        void onRelease();
    }

    /**
     * Constructor of mouse button
     *
     * @param virtualController
     * @param id
     * @param layer
     * @param mContext
     * @param fontSize
     */
    public MouseButton(VirtualControllerNew virtualController, int id, int layer, Context mContext, int fontSize) {
        super(virtualController, mContext, id);
        this.layer = layer;
        this.mContext = mContext;
        this.fontSize = fontSize;
    }

    private void checkMovementForAllButtons(float oldX, float oldY) {
        for (VirtualControllerElementNew element : virtualController.getElements()) {
            if (element != this && element instanceof DigitalButtonNew) {
                MouseButton button = (MouseButton) element;
                button.checkMovement(oldX, oldY, this);
            }
        }
    }

    /**
     * Notifies listeners, then restarts the long-click countdown. Cancelling any earlier Timer
     * first keeps a second press from leaving an older long-click pending.
     */
    private void onClickCallback() {
        for (MouseButtonListener listener : listeners) {
            listener.onClick();
        }

        if (timerLongClick != null) {
            timerLongClick.cancel();
        }
        timerLongClick = new Timer();
        longClickTimerTask = new TimerLongClickTimerTask();
        timerLongClick.schedule(longClickTimerTask, timerLongClickTimeout);
    }

    private void onLongClickCallback() {
        for (MouseButtonListener listener : listeners) {
            listener.onLongClick();
        }
    }

    /**
     * Notifies listeners and stops the pending long-click. If the release comes before
     * timerLongClickTimeout, onLongClick is never called for that press.
     */
    private void onReleaseCallback() {
        for (MouseButtonListener listener : listeners) {
            listener.onRelease();
        }

        if (timerLongClick != null) {
            timerLongClick.cancel();
        }

        if (longClickTimerTask != null) {
            longClickTimerTask.cancel();
        }
    }

    /**
     * Add listener for all button event
     *
     * @param listener
     */
    public void addDigitalButtonListener(MouseButtonListener listener) {
        // Listeners are kept in order of addition and duplicates are not filtered, so a listener
        // added twice is called twice.
        listeners.add(listener);
    }

    /**
     * Check if specified position is a pressing movement
     *
     * @param oldX
     * @param oldY
     * @param mover
     * @return Return true if there is a press event, otherwise false
     */
    public boolean checkMovement(float oldX, float oldY, MouseButton mover) {
        // Buttons on different layers never interact.
        if (mover.layer != this.layer) {
            return false;
        }

        boolean oldIsPressed = isPressed();

        // Syncs to the mover's pressed state only if no other button holds this one and the point
        // lies inside it. For example, with movingButton null, the mover pressed and the point
        // inside, this button becomes pressed and the mover is recorded as its holder.
        if ((movingButton == null || mover == movingButton) && inRange(oldX, oldY)) { // 要么是此按钮没换，要么是上次位置在此按钮范围内。
            if (isPressed() != mover.isPressed()) {
                setPressed(mover.isPressed());
            }
        } else if (mover == movingButton) {
            // The holding button's point is now outside this button, so it lets go.
            setPressed(false);
        }

        // Callbacks and a redraw happen only on a real state change, so repeated calls with the
        // same state return false and do nothing.
        if (oldIsPressed != isPressed()) {
            if (isPressed()) {
                movingButton = mover;
                onClickCallback();
            } else {
                movingButton = null;
                onReleaseCallback();
            }
            invalidate();
            return true;
        }

        return false;
    }

    public int getCmd() {
        return cmd;
    }

    public boolean inRange(float x, float y) {
        // Bounds use getX and getY, the view's position in its parent, and are exclusive: with x
        // 100 and width 50, only points strictly between 100 and 150 count.
        return (getX() < x && (getX() + getWidth()) > x) && (getY() < y && (getY() + getHeight()) > y);
    }

    @Override
    public void onElementDraw(Canvas canvas, int alpha) {
        canvas.drawColor(Color.TRANSPARENT);

        // Longer labels pass a smaller factor with the width to getPercent: 4 or more characters
        // give 14, 3 characters give 17, 2 characters give 19, and one character, empty or null
        // gives 25.
        if (text != null && text.length() >= 4) {
            paint.setTextSize(getPercent(getWidth(), 14.0f));
        } else if (text != null && text.length() >= 3) {
            paint.setTextSize(getPercent(getWidth(), 17.0f));
        } else if (text != null && text.length() >= 2) {
            paint.setTextSize(getPercent(getWidth(), 19.0f));
        } else {
            paint.setTextSize(getPercent(getWidth(), 25.0f));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(getDefaultColor());

        paint.setStyle(Paint.Style.FILL);

        Drawable bgn = null, bgh = null, src = null;
        // A drawable is looked up only for a non-empty id that isFromNetWork rejects. A failed
        // background lookup leaves it null.
        if (bgNId != null && bgNId.length() > 0 && !isFromNetWork(bgNId)) {
            try {
                bgn = ResourceManager.getDrawable(bgNId);
            } catch (Exception ignored) {
            }
        }
        if (bgHId != null && bgHId.length() > 0 && !isFromNetWork(bgHId)) {
            try {
                bgh = ResourceManager.getDrawable(bgHId);
            } catch (Exception ignored) {
            }
        }
        if (srcId != null && srcId.length() > 0 && !isFromNetWork(srcId)) {
            src = ResourceManager.getDrawable(srcId);
        }

        // The highlighted image replaces the normal one even when bgh is null, in which case the
        // outline branch draws instead.
        if (bShowHLBg) {
            bgn = bgh;
        }

        if (bgn != null) {
            bgn.setAlpha(alpha);
            bgn.setBounds(0, 0, getWidth(), getHeight());
            bgn.draw(canvas);

            // With a background and no text, drawing ends here after src is drawn centred.
            if (text == null || text.length() <= 0) {
                // The icon is drawn centred at its intrinsic size: for a width of 100 and an
                // intrinsic width of 40, the bounds run from 30 to 70. When the button has text,
                // the icon is not drawn at all.
                if (src != null) {
                    int offX = src.getIntrinsicWidth() / 2;
                    int offY = src.getIntrinsicHeight() / 2;
                    src.setBounds(getWidth() / 2 - offX, getHeight() / 2 - offY, getWidth() / 2 + offX, getHeight() / 2 + offY);
                    src.draw(canvas);
                }

                return;
            }

        } else {
            // Without a background, a rectangle outline inset by the stroke width keeps the stroke
            // inside the view. The text is then drawn filled with half that stroke.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(),
                    getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth(), paint);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
        }

        // Alpha is set after setColor because setColor also replaces the paint's alpha. With
        // centre alignment, an x of half the width centres the label, and y is its baseline.
        paint.setAlpha(alpha);
        canvas.drawText(text, getPercent(getWidth(), 50.0f), getPercent(getHeight(), 63.0f), paint);
    }


    @Override
    public boolean onElementTouchEvent(MotionEvent event) {

        float width = getX();
        float event_x = event.getX();
        float height = getY();
        float event_y = event.getY();

        //夹住
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // The position before any drag is saved so that the release can tell a tap from a
                // drag.
                actionX = getX();
                actionY = getY();
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }
                // Presses are reported to listeners only outside edit-handle mode. The drag
                // handling above runs independently of that check.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    onClickCallback();
                }
                break;
            }//抬起
            // A cancel is handled like a release, so a cancelled touch still ends the press and
            // stops the long-click timer.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isAllowToMove()) {
                    // In edit mode, a release with the view moved under 5 pixels on both axes
                    // counts as an edit click. This check runs before the release is forwarded to
                    // the drag listener.
                    if (mOnEditClickListener != null && Math.abs(getX() - actionX) < 5
                            && Math.abs(getY() - actionY) < 5) {

                        mOnEditClickListener.onClick();
                    }
                }

                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    onReleaseCallback();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }
                break;
            }

            default: {
                break;
            }
        }

        // Every event is consumed, including those ignored by the default branch.
        return true;
    }

    /**
     * Internal Timer task, for callback long click
     */
    public class TimerLongClickTimerTask extends TimerTask {

        /**
         * The private constructor means instances are created only inside this class, in
         * onClickCallback.
         */
        private TimerLongClickTimerTask() {
        }

        @Override
        public void run() {
            onLongClickCallback();
        }
    }

    /**
     * The switch between normal and highlighted backgrounds takes effect on the next draw, which
     * invalidate requests.
     */
    public void setBgSelected(boolean bSelected) {
        this.bShowHLBg = bSelected;
        invalidate();
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setEditListener(OnEditClickListener mEditListener) {
        this.mOnEditClickListener = mEditListener;
    }

    /**
     * Only the ids are stored. Drawables are resolved from ResourceManager on every draw, so the
     * ids can be changed at any time.
     */
    public void setIcon(String bgNId, String bgHId, String srcId) {
        this.bgNId = bgNId;
        this.bgHId = bgHId;
        this.srcId = srcId;

        invalidate();
    }

    @Override
    public void setText(String text) {
        // An empty label on a button with a background leaves only the centred icon.
        this.text = text;
        invalidate();
    }



}
