/*
 * Draws a virtual controller key and turns touches into click, long-click and release callbacks
 * for its listeners. A touch on the key presses it. When dragging is not allowed, each move and
 * lift is sent through checkMovementForAllButtons to every other ScrollButton in the controller.
 * Any of those on the same layer whose rectangle holds the finger copies the pressed state of the
 * key where the touch began, so a finger can slide across keys. When dragging is allowed, moves go
 * to the drag listener and onMove/onMoveUp reposition the view.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可滑动触发的按键:手指从同一层的另一个按键滑入时,本按键随之按下/抬起。
 */
public class ScrollButton extends VirtualControllerElementNew implements OnMoveDistanceListener {
    private List<DigitalButtonNew.DigitalButtonListener> listeners = new ArrayList<DigitalButtonNew.DigitalButtonListener>();
    private String text = "";
    private String bgNId = null;
    private String bgHId = null;
    private String srcId = null;

    /**
     * Delay in milliseconds before onLongClickCallback fires after a click; java.util.Timer runs
     * the task on its own background thread, so onLongClick listeners are called off the UI
     * thread.
     */
    private long timerLongClickTimeout = 3000;
    private Timer timerLongClick = null;
    private TimerLongClickTimerTask longClickTimerTask = null;
    private final Paint paint = new Paint();

    /**
     * Key whose slide pressed this one; null while idle or when the press came from this key's own
     * touch, so only the key that started a slide can release it.
     */
    private ScrollButton movingButton = null;

    public static final int LEAST_DISTANCE = 5; //移动的最小距离,小于它时抬起视为编辑点击
    /**
     * View position, not touch position, saved on press and compared on lift to tell a tap in edit
     * mode from a drag.
     */
    private float actionX;
    private float actionY;

    public boolean isPressed = false;
    private OnEditClickListener mOnEditClickListener;
    private int layer;


    public ScrollButton(VirtualControllerNew controller, int keyEventCode, int layer, Context context,int fontSize) {
        super(controller, context,keyEventCode);
        this.layer = layer;
        mContext = context;
        this.fontSize=fontSize;
    }

    public class TimerLongClickTimerTask extends TimerTask {

        private TimerLongClickTimerTask() {
        }

        @Override
        public void run() {
            onLongClickCallback();
        }
    }

    /**
     * Coordinates are in the parent's space, as inRange expects; each other key decides for itself
     * whether to react.
     */
    private void checkMovementForAllButtons(float x, float y) {
        for (VirtualControllerElementNew buttonView : virtualController.getElements()) {
            if (buttonView != this && buttonView instanceof ScrollButton)
                ((ScrollButton) buttonView).checkMovement(x, y, this);
        }
    }

    private void onClickCallback() {
        for (DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onClick();
        }

        // A new Timer is made on every click; any previous one is cancelled first, and
        // onReleaseCallback cancels the current one.
        if (timerLongClick != null)
            timerLongClick.cancel();
        if (longClickTimerTask != null)
            longClickTimerTask.cancel();
        timerLongClick = new Timer();
        longClickTimerTask = new TimerLongClickTimerTask();
        timerLongClick.schedule(longClickTimerTask, timerLongClickTimeout);
    }

    private void onLongClickCallback() {
        for (DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onLongClick();
        }
    }

    private void onReleaseCallback() {
        for (DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onRelease();
        }

        if (timerLongClick != null)
            timerLongClick.cancel();
        if (longClickTimerTask != null)
            longClickTimerTask.cancel();
    }

    public String getText() {
        return text;
    }

    public void addDigitalButtonListener(DigitalButtonNew.DigitalButtonListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns true only when this key's pressed state changed. Example: a finger pressed on key A
     * slides into key B; B is not pressed and A is, so B becomes pressed, movingButton becomes A
     * and B fires onClick. When the finger leaves B the point is out of range and the origin is A,
     * so B releases and fires onRelease.
     */
    public boolean checkMovement(float x, float y, ScrollButton originButton) {
        if (originButton.layer != layer) return false;

        boolean oldState = isPressed();
        // Outside the rectangle, or coming from a key other than the one that pressed this key,
        // the event can only release, and only when the origin is movingButton.
        if (((movingButton != null && originButton != movingButton)) || (!inRange(x, y))) {

            if (originButton == movingButton) {
                setPressed(false);
            }
        } else {
            // In range with no owner or the same owner: copy the origin's state, which also
            // releases this key when the origin lifts inside it.
            if (isPressed() != originButton.isPressed()) {
                setPressed(originButton.isPressed());
            }
        }
        if (oldState != isPressed()) {
            if (isPressed()) {
                movingButton = originButton;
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

    /**
     * Strict comparisons, so a point exactly on an edge is outside; x and y must be in the
     * parent's coordinates, like getX and getY.
     */
    public boolean inRange(float x, float y) {
        return ((getX() < x && getX() + getWidth() > x) && (getY() < y && getY() + getHeight() > y));
    }

    public void setIcon(String url, String downUrl, String focusUrl) {
        bgNId = url;
        bgHId = downUrl;
        srcId = focusUrl;
        invalidate();
    }

    private boolean bShowHLBg = false;

    @Override
    public void onElementDraw(Canvas canvas, int alpha) {

        canvas.drawColor(Color.TRANSPARENT);

        // Text shrinks as it grows longer, as a share of the width via getPercent; one character,
        // empty or null text get the largest size.
        if (this.text != null && this.text.length() >= 4){
            paint.setTextSize(getPercent(getWidth(), 14));
        }else if (this.text != null && this.text.length() >= 3){
            paint.setTextSize(getPercent(getWidth(), 17));
        }else if (this.text != null && this.text.length() >= 2){
            paint.setTextSize(getPercent(getWidth(), 19));
        }else {
            paint.setTextSize(getPercent(getWidth(), 25));
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(getDefaultColor());
        paint.setStyle(Paint.Style.FILL);

        Drawable dNormal = null;
        Drawable dHighlight = null;
        Drawable dSrc;
        // The two background lookups are guarded: a failing lookup leaves that drawable null,
        // which leads to the outline branch below.
        if (bgNId != null && bgNId.length() > 0 && !isFromNetWork(bgNId)) {
            try {
                dNormal = ResourceManager.getDrawable(bgNId);
            } catch (Exception e) {
                dNormal = null;
            }
        } else {
            dNormal = null;
        }
        if (bgHId != null && bgHId.length() > 0 && !isFromNetWork(bgHId)) {
            try {
                dHighlight = ResourceManager.getDrawable(bgHId);
            } catch (Exception e) {
                dHighlight = null;
            }
        } else {
            dHighlight = null;
        }
        if (srcId != null && srcId.length() > 0 && !isFromNetWork(srcId)) {
            dSrc = ResourceManager.getDrawable(srcId);
        } else {
            dSrc = null;
        }

        // While pressed the highlight replaces the normal background; with no highlight available
        // dNormal becomes null and the outlined rectangle is drawn instead.
        if (bShowHLBg)
            dNormal = dHighlight;

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        if (dNormal != null) {
            dNormal.setAlpha(alpha);
            dNormal.setBounds(0, 0, getWidth(), getHeight());
            dNormal.draw(canvas);
            //Draw TEXT
            if (text != null && text.length() > 0) {
                paint.setAlpha(alpha);
                // The baseline is shifted by half of top plus bottom so the glyphs sit centred;
                // top is negative, so with top -30 and bottom 8 the baseline lands 11 px below the
                // middle.
                canvas.drawText(text, getWidth() / 2, getHeight() / 2 - (fm.bottom + fm.top) / 2, paint);
            } else if (dSrc != null) {
                int halfOfIconWidth = dSrc.getIntrinsicWidth() / 2;
                int halfOfIconHeight = dSrc.getIntrinsicHeight() / 2;
                dSrc.setBounds(getWidth() / 2 - halfOfIconWidth, getHeight() / 2 - halfOfIconHeight,
                        getWidth() / 2 + halfOfIconWidth, getHeight() / 2 + halfOfIconHeight);
                dSrc.draw(canvas);
            }
            // The description is a second line a quarter of the width below the main text, e.g. 50
            // px lower on a 200 px wide key, shown only when names are enabled.
            if(!GamePadDataCenter.getInstance().isShowNameDesc())
                return;
            if (desc == null || desc.length() == 0) return;
            paint.setAlpha(alpha);
            canvas.drawText(desc, getWidth() / 2, getHeight() / 2 - (fm.bottom + fm.top) / 2 + getWidth() / 4, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(),
                    getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth(), paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            paint.setAlpha(alpha);
            canvas.drawText(text, getPercent(getWidth(), 50), getPercent(getHeight(), 63), paint);
            if(!GamePadDataCenter.getInstance().isShowNameDesc())
                return;
            canvas.drawText(desc, getWidth() / 2, getHeight() / 2 - (fm.bottom + fm.top) / 2 + getWidth() / 4, paint);
        }
    }


    @Override
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
     public boolean onElementTouchEvent(MotionEvent motionEvent) {
        // Touch coordinates are relative to this view; adding its position gives parent
        // coordinates for checkMovement.
        float absolutePositionX = getX() + motionEvent.getX();
        float absolutePositionY = getY() + motionEvent.getY();
         switch (motionEvent.getActionMasked()) {
             case MotionEvent.ACTION_MOVE:{
                 if (isAllowToMove()) {
                     mOnDragTouchListener.onTouch(this, motionEvent);
                 } else {
                     //不允许拖动时,检查手指滑过的其他按键
                     checkMovementForAllButtons(absolutePositionX, absolutePositionY);
                 }
             }
                 break;

             case MotionEvent.ACTION_DOWN:
             case MotionEvent.ACTION_POINTER_DOWN:
             {
                 actionX = getX();
                 actionY = getY();
                 movingButton = null;
                 if (isAllowToMove()) {
                     mOnDragTouchListener.onTouch(this, motionEvent);
                 }

                 setPressed(true);

                 //如果自己在编辑状态,不允许再出发onClick事件
                 if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                     onClickCallback();
                 }
                 invalidate();
             }
                 // Set after invalidate, but the redraw runs later, so the highlight still shows.
                 bShowHLBg = true;
                 break;

             case MotionEvent.ACTION_UP:
             case MotionEvent.ACTION_CANCEL:
             case MotionEvent.ACTION_POINTER_UP:
             {
                 if (isAllowToMove()) {
                     // A lift counts as an edit click only if the key moved less than
                     // LEAST_DISTANCE on both axes: a move from x 100 to 103 is a click, to 106 is
                     // a drag.
                     if(mOnEditClickListener!=null && Math.abs(getX() - actionX)  < LEAST_DISTANCE && Math.abs(getY() - actionY)  < LEAST_DISTANCE){
                         mOnEditClickListener.onClick();
                     }
                 }

                     setPressed(false);
                     //如果自己在编辑状态,不允许再出发onRelease事件
                     if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                         onReleaseCallback();
                     }
                 if (isAllowToMove()) {
                     mOnDragTouchListener.onTouch(this, motionEvent);
                 }
                 // Lets a key this finger slid into release as well, since this key is no longer
                 // pressed when they compare states.
                 checkMovementForAllButtons(absolutePositionX, absolutePositionY);

                 invalidate();
             }
                 bShowHLBg = false;
                 break;
         }
        return true;
    }

    public void setEditListener(OnEditClickListener editListener){
        mOnEditClickListener = editListener;
    }

    @Override
    public void onMove(int dx, int dy) {
        layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);

    }

    @Override
    public void onMoveUp(int dx, int dy) {
        // Requires the parent to supply MarginLayoutParams or the cast throws; the final position
        // is stored as left and top margins so it survives the next layout pass.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        margin.setMargins(this.getLeft() + dx, this.getTop() + dy, 0, 0);
        this.setLayoutParams(margin);
        mOnDragTouchListener.updateViewPosition(this, this.getLeft() + dx, this.getTop() + dy);
    }



    public interface DigitalButtonListener {
        public void onClick();

        public void onLongClick();

        public void onRelease();
    }

}
