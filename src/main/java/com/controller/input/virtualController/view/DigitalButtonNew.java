/*
 * Draws an on-screen virtual button and turns touches on it into callbacks for every registered
 * DigitalButtonListener. A press fires onClick and starts a one-shot Timer that fires onLongClick
 * after timerLongClickTimeout, unless a release cancels it first. While the button is held,
 * pressMoveAction decides how finger moves are reported: as relative mouse moves, as a stick
 * offset scaled to the unit circle within maxMoveRadius, or not at all. When isAllowToMove()
 * holds, the touch stream also goes to mOnDragTouchListener so the button can be dragged, and
 * onMove and onMoveUp apply the drag. pressMode chooses whether a lift releases at once or only on
 * every second lift, and the touch handling sets bShowHLBg, which onElementDraw reads to pick the
 * background.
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
import com.controller.manager.MouseSendEventManager;
import com.controller.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 虚拟按键界面类 <br>
 * 接口：<br>
 * onClick，按下时被触发<br>
 * onLongClick，长按时被触发<br>
 * onRelease，松手时被触发<br>
 * onMovement，持续移动时被触发，并将x,y坐标偏移量提供出来<br>
 */
public class DigitalButtonNew extends VirtualControllerElementNew implements OnMoveDistanceListener {

    /**
     * Callbacks run in registration order on the calling thread, except onLongClick, which runs on
     * the Timer's background thread.
     */
    private List<DigitalButtonListener> listeners = new ArrayList<DigitalButtonListener>();
    /** 最小移动距离 **/
    public final static int LEAST_DISTANCE = 5;
    /** 按键长按超时时间 **/
    private long timerLongClickTimeout = 3000L;
    /** 按键长按计时器 **/
    private Timer timerLongClick = null;
    /**
     * Kept alongside timerLongClick so onReleaseCallback can cancel both the task and its Timer.
     */
    private TimerLongClickTimerTask longClickTimerTask = null;
    private final Paint paint = new Paint();
    /**
     * checkMovement ignores any button whose layer differs from this one and returns false for it.
     */
    private int layer;
    /**
     * The button whose press state this one last copied in checkMovement; while it is set, only
     * that button can change this one's state, and it is cleared on release and on every new
     * touch-down.
     */
    private DigitalButtonNew movingButton = null;
    private OnEditClickListener mOnEditClickListener;

    /**
     * Label drawn on the button; its length also picks the font size in onElementDraw.
     */
    private String text = "";

    /**
     * Resource ids for the normal background, the highlighted background and the centre image; an
     * id for which isFromNetWork is true is not loaded when drawing.
     */
    private String bgNId = null;
    private String bgHId = null;
    private String srcId = null;

    // 点击模式 普通模式
    private static final int MODE_DEFAULT = 1;
    // 点击模式 坐下模式
    private static final int MODE_PRESS = 2;
    // 点击模式
    private int pressMode = MODE_DEFAULT;

    // 是否在坐下模式里
    private boolean isInModeDownStatus = false;

    // 点击时候，手指移动的事件上报类型 0表示仅点击
    private int pressMoveAction = 0;

    // 按下时控件的位置
    private float actionX;
    /**
     * Button position at touch-down, compared with the position at the lift to tell an edit click
     * from a drag.
     */
    private float actionY;

    // 摇大小圆时用到
    private float downx;
    /**
     * Raw screen point of the touch-down; mouse mode advances it after each move, while stick
     * modes measure every offset from it.
     */
    private float downY;
    /**
     * Stick offsets are clamped to this radius and divided by it, so a finger 60 or more pixels
     * from the down point gives a full-scale value.
     */
    private int maxMoveRadius = 60;

    public boolean isPressed = false;

    // 是否显示高亮背景
    private boolean bShowHLBg = false;

    private static final String TAG = "DigitalButtonNew";

    /**
     * 虚拟按键回调
     */
    public interface DigitalButtonListener {
        /**
         * 点击
         */
        void onClick();

        /**
         * 长按
         */
        void onLongClick();

        /**
         * 移动
         */
        void onMovement(int action, float offSetX, float offSetY);

        /**
         * 抬起
         */
        void onRelease();
    }

    /**
     * 虚拟按键长按任务类
     */
    public class TimerLongClickTimerTask extends TimerTask {
        /**
         * Private, so only this button creates its long-press tasks.
         */
        private TimerLongClickTimerTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread, so onLongClick reaches listeners off the main
            // thread.
            onLongClickCallback();// 回调
        }
    }

    /**
     * desc goes to the base constructor; layer groups buttons for checkMovement.
     */
    public DigitalButtonNew(VirtualControllerNew controller, int desc, int layer, Context context, int fontSize) {
        super(controller, context, desc);
        this.layer = layer;
        mContext = context;
        this.fontSize = fontSize;

    }

    /**
     * Listeners are never removed; adding the same one twice makes it receive each callback twice.
     */
    public void addDigitalButtonListener(DigitalButtonListener l) {
        listeners.add(l);
    }

    /**
     * Copies resultButton's press state onto this button when a finger slides across buttons of
     * the same layer, and returns whether the state changed. Example: with movingButton null, a
     * pressed resultButton at a point inside this button presses it, stores resultButton as
     * movingButton and fires onClick; when that same resultButton is later reported at a point
     * outside, this button is released, movingButton cleared and onRelease fired.
     */
    public boolean checkMovement(float x, float y, DigitalButtonNew resultButton) {
        if (resultButton.layer != layer) {
            return false;
        }
        boolean isMove = false;
        // Saved so the callbacks below fire only on a real change, not on every move.
        boolean lastPress = isPressed();
        if ((movingButton == null || resultButton == movingButton) && inRange(x, y)) {
            if (isPressed() != resultButton.isPressed()) {
                setPressed(resultButton.isPressed());
            }
        } else {
            // Only the button that pressed this one can release it by leaving its range.
            if (resultButton == movingButton) {
                setPressed(false);
            }
        }
        if (lastPress != isPressed()) {
            if (isPressed()) {
                movingButton = resultButton;
                // 发生状态变化，回调
                onClickCallback();
            } else {
                movingButton = null;
                // 释放的时候回调
                onReleaseCallback();
            }
            // Redraws only when the state flips, which is also the only case that returns true.
            invalidate();
            isMove = true;
        }
        return isMove;
    }

    /**
     * With name descriptions on, returns desc instead of the label.
     */
    public String getDesc() {
        if (GamePadDataCenter.getInstance().isShowNameDesc()) {
            return desc;
        } else {
            // 显示文字
            return text;
        }
    }

    /**
     * 判断x,y是否在按键的范围之内
     */
    public boolean inRange(float x, float y) {
        // Edges are exclusive, so a point exactly on the border counts as outside; getX and getY
        // are in the parent's coordinates, so x and y must be too.
        float left = getX();
        float right = getX() + getWidth();
        float upper = getY();
        float lower = getY() + getHeight();
        return (left < x && right > x && upper < y && lower > y);
    }

    /**
     * Draws the normal background, or the highlighted one while bShowHLBg is set, with the label
     * or the centre image on top; when no background drawable is available it draws a stroked
     * outline and the label instead. Drawables are looked up by id on each draw.
     */
    @Override
    public void onElementDraw(Canvas c, int CurrentAlpha) {
        c.drawColor(Color.TRANSPARENT);

        // Longer labels get smaller text: the size is getPercent of the width with 25, 19, 17 or
        // 14 for labels of at most one, two, three, or four or more characters; a null label takes
        // the largest.
        if (text != null && text.length() >= 4) {
            paint.setTextSize(getPercent(getWidth(), 14F));
        } else if (text != null && text.length() >= 3) {
            paint.setTextSize(getPercent(getWidth(), 17F));
        } else if (text != null && text.length() >= 2) {
            paint.setTextSize(getPercent(getWidth(), 19F));
        } else {
            paint.setTextSize(getPercent(getWidth(), 25F));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(getDefaultColor());
        paint.setStyle(Paint.Style.FILL);

        Drawable bgDrawableNormal = null;
        Drawable bgDrawableHigh = null;
        Drawable srcDrawable = null;

        // 普通背景
        if (bgNId != null && bgNId.length() > 0) {
            // Lookup failures are printed and leave the drawable null, which leads to the outline
            // branch below.
            if (!isFromNetWork(bgNId)) {
                try {
                    bgDrawableNormal = ResourceManager.getDrawable(bgNId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 高亮背景
        if (bgHId != null && bgHId.length() > 0) {
            if (!isFromNetWork(bgHId)) {
                try {
                    bgDrawableHigh = ResourceManager.getDrawable(bgHId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // 中间图片 - 文字为空时绘制
        if (srcId != null && srcId.length() > 0) {
            // Failures for the centre image are ignored without a trace and leave it null.
            if (!isFromNetWork(srcId)) {
                try {
                    srcDrawable = ResourceManager.getDrawable(srcId);
                } catch (Exception e) {

                }
            }
        }

        // While highlighted, the highlighted image replaces the normal one; if bgHId is unset or
        // fails to load, this leaves null and the outline branch draws instead.
        if (bShowHLBg) {
            bgDrawableNormal = bgDrawableHigh;
        }
        // Moving the baseline by half of (bottom + top) centres the text vertically; e.g. top -30,
        // bottom 8 and height 100 give a baseline of 50 - (-22 / 2) = 61.
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // 绘制背景图片
        if (bgDrawableNormal != null) {
            bgDrawableNormal.setAlpha(CurrentAlpha);
            bgDrawableNormal.setBounds(0, 0, getWidth(), getHeight());
            bgDrawableNormal.draw(c);

            // The label takes priority: the centre image is drawn only when the label is empty.
            if (text != null && text.length() > 0) {
                // 设置画笔透明度
                paint.setAlpha(CurrentAlpha);
                // 绘制文字
                c.drawText(text,
                        getWidth() / 2,
                        getHeight() / 2 - (fontMetrics.bottom + fontMetrics.top) / 2, paint);
            } else {
                // 绘制中间图
                if (srcDrawable != null) {
                    // The image is centred at its intrinsic size, not scaled to the button, and
                    // the halves are integer-divided.
                    int halfWidth = srcDrawable.getIntrinsicWidth() / 2;
                    int halfHeight = srcDrawable.getIntrinsicHeight() / 2;
                    srcDrawable.setBounds(
                            getWidth() / 2 - halfWidth, getHeight() / 2 - halfHeight, getWidth() / 2 + halfWidth,
                            getHeight() / 2 + halfHeight);
                    srcDrawable.draw(c);
                }
            }

            // 调试
            if (!GamePadDataCenter.getInstance().isShowNameDesc()) {
                // desc is drawn a quarter of the width below the label only when name descriptions
                // are on and desc is non-empty.
                return;
            }

            if (desc == null || desc.length() == 0) {
                return;
            }

            // 设置透明度
            paint.setAlpha(CurrentAlpha);
            // 绘制文字
            c.drawText(desc, getWidth() / 2, getHeight() / 2 - (fontMetrics.bottom + fontMetrics.top) / 2
                            + getWidth() / 4,
                    paint);
            // Returning here skips the outline-mode drawing below.
            return;
        } else {
            // Outline inset by the stroke width on each side, so the stroke stays inside the view.
            paint.setStyle(Paint.Style.STROKE);
            c.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(), getWidth() - paint.getStrokeWidth(),
                    getHeight()
                            - paint.getStrokeWidth(), paint);
        }

        // In outline mode the label is drawn filled and stroked at half the default stroke width.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
        // 设置画笔
        paint.setAlpha(CurrentAlpha);
        // 绘制文字
        c.drawText(text,
                getWidth() / 2,
                getHeight() / 2 - (fontMetrics.bottom + fontMetrics.top) / 2, paint);

        // 调试：
        if (!GamePadDataCenter.getInstance().isShowNameDesc()) {
            return;
        }

        // 设置画笔透明度
        paint.setAlpha(CurrentAlpha);
        // 绘制文字
        c.drawText(desc, getWidth() / 2,
                getHeight() / 2 - (fontMetrics.bottom + fontMetrics.top) / 2 + getWidth() / 4,
                paint);
    }

    /**
     * 触摸事件处理
     *
     * @param ev 触摸事件
     */
    @Override
    public boolean onElementTouchEvent(MotionEvent ev) {

        // Each path returns true, so this element keeps receiving the rest of the gesture.
        switch (ev.getActionMasked()) {
            // 点下事件
            case MotionEvent.ACTION_DOWN:
            // In press mode the first lift leaves the button held; the next press is ignored here
            // and its lift then releases the button.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 坐下模式，点击不起 - 不处理
                if (pressMode == MODE_PRESS && isInModeDownStatus) {
                    break;
                }

                // Records position and raw touch point for edit-click detection, mouse deltas and
                // stick offsets.
                actionX = getX();
                actionY = getY();
                downx = ev.getRawX();
                downY = ev.getRawY();
                // Each new press starts with no tracked sliding button.
                movingButton = null;

                // When the element may be dragged, the drag listener sees the whole gesture: down,
                // moves and up.
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, ev);
                }
                setPressed(true);
                // In edit mode the button highlights but sends no click and starts no long-press
                // timer.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    onClickCallback();
                }
                invalidate();
                // Set after invalidate(); the redraw runs later, so it still shows the highlight.
                bShowHLBg = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 移动事件处理
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, ev);
                } else {
                    // Mouse mode sends relative moves; e.g. raw x going from 100 to 103.7 sends 3
                    // and leaves downx at 103.
                    if (pressMoveAction == 1) { // 鼠标移动事件
                        // 计算位移
                        float dx1 = ev.getRawX() - downx;
                        float dy1 = ev.getRawY() - downY;
                        MouseSendEventManager.getInstance().sendMouseMoveRelative((int) dx1, (int) dy1);

                        // The origin advances only by the whole pixels sent, so the fraction
                        // dropped by the int cast carries into the next move.
                        downx += (int) dx1;
                        downY += (int) dy1;

                    } else if (pressMoveAction == 2 || pressMoveAction == 3) {// 左右摇杆事件
                        // 落点和位移
                        float s1 = ev.getRawX();
                        // Stick modes 2 and 3 report the offset from the fixed down point; unlike
                        // mouse mode, downx and downY are not advanced.
                        float z1 = ev.getRawY();
                        // 计算小球的实际移动距离
                        updatePotion(s1, z1);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Pointer-up and cancel are handled the same as a final lift.
            case MotionEvent.ACTION_POINTER_UP:

                // 编辑模式下几乎未移动时视为点击
                if (isAllowToMove()) {
                    // An edit drag that moved the button less than LEAST_DISTANCE on both axes
                    // counts as a click; e.g. 3 px right and 2 px down is a click, 6 px right is a
                    // drag.
                    if (mOnEditClickListener != null) {
                        if (Math.abs(getX() - actionX) < LEAST_DISTANCE && Math.abs(getY() - actionY) < LEAST_DISTANCE) {
                            mOnEditClickListener.onClick();
                        }
                    }
                }

                // The drag listener gets the up event only after the edit-click check has compared
                // positions.
                if (isAllowToMove()) {
                    // 移动事件之后回调
                    mOnDragTouchListener.onTouch(this, ev);
                }

                // 编辑模式时候的事件处理
                if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    // Edit mode stops here, so it neither fires onRelease nor flips the press-mode
                    // latch.
                    showUpView();
                    return true;
                }

                // 普通模式下的时候，立即起来
                // 需要针对摇大小摇杆 - 事件触发时候
                if (pressMode == MODE_DEFAULT) {
                    // 小球中心回到圆心
                    onReleaseCallback();
                    // approach to start
                    onMovement(pressMoveAction, 0, 0);
                    showUpView();
                } else if (pressMode == MODE_PRESS) {
                    // Press mode releases only when the latch is set, and that release also
                    // cancels the long-press timer; a first lift leaves the timer running.
                    if (isInModeDownStatus) { // 点坐下，点起来事件
                        onReleaseCallback();
                        // approach to start
                        onMovement(pressMoveAction, 0, 0);
                        showUpView();
                    }
                }

                // Flipped on every lift outside edit mode, in either mode, though only press mode
                // reads it; in press mode the first lift sets it, the next down is ignored and the
                // next lift releases and clears it.
                isInModeDownStatus = !isInModeDownStatus; // 取反
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Converts the offset from the down point into whole degrees measured from screen-up: up 0,
     * right 90, down 180, left -90. atan2(x, y) measures from screen-down, and the branches below
     * turn that around by 180 degrees.
     */
    private double getAngle(float xTouch, float yTouch) {
        double x = xTouch - downx;
        double y = yTouch - downY;

        // 角度
        double temp = (Math.atan2(x, y) / Math.PI) * (180);
        // 手指落点为[x , y]时的角度计算
        int dianjiao = (int) temp;

        // Example: a touch straight below gives temp 0, so 180; one straight above gives 180, so
        // 0; one to the left gives -90 and stays -90.
        if ((dianjiao >= 0) && (dianjiao <= 180)) {
            dianjiao = 180 - dianjiao;
        } else if ((dianjiao <= 0) && (dianjiao >= -180)) {
            dianjiao = -180 - dianjiao;
        }

        return dianjiao;
    }

    // 勾股
    private static double getDistance(float xTouch, float yTouch) {
        // Length of an offset vector; callers pass it already relative to the down point.
        double x = xTouch;
        double y = yTouch;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Each click restarts the long-press countdown, so onLongClick fires once,
     * timerLongClickTimeout ms after the latest click, unless onReleaseCallback cancels it first.
     */
    private void onClickCallback() {
        for (DigitalButtonListener l : listeners) {
            l.onClick();
        }

        // 开始计时，超过指定时间即为长按
        if (timerLongClick != null) {
            timerLongClick.cancel();
        }
        // A cancelled Timer cannot schedule again, so each press gets a fresh Timer and task.
        timerLongClick = new Timer();
        longClickTimerTask = new TimerLongClickTimerTask();
        timerLongClick.schedule(longClickTimerTask, timerLongClickTimeout);
    }

    private void onLongClickCallback() {
        for (DigitalButtonListener l : listeners) {
            l.onLongClick();
        }
    }

    private void onMovement(int action, float offSetX, float offSetY) {
        for (DigitalButtonListener l : listeners) {
            l.onMovement(action, offSetX, offSetY);
        }
    }

    /**
     * Cancels both the Timer and its task, so a release before the timeout suppresses onLongClick.
     */
    private void onReleaseCallback() {
        for (DigitalButtonListener l : listeners) {
            l.onRelease();
        }

        // 释放定时器
        if (timerLongClick != null) {
            timerLongClick.cancel();
        }
        if (longClickTimerTask != null) {
            longClickTimerTask.cancel();
        }
    }

    /**
     * <p> 小球移动 - 实际移动距离 </p>
     */
    private void updatePotion(float xTouch, float yTouch) {
        // 相对按下点的距离
        double z = getDistance(xTouch - downx, yTouch - downY);

        // 位于摇杆活动之外区域
        if (z >= maxMoveRadius) {
            // The clamp keeps the reported offset in the unit circle; e.g. 30 px right gives z 30
            // and angle 90, so x 0.5 and y 0, while 120 px up clamps to 60, giving x 0 and y 1.
            z = maxMoveRadius;
        }

        double result = getAngle(xTouch, yTouch);

        // 移动距离转换 [-60 , 60] => [-1 , 1]
        double xTouch1 = z * Math.sin(Math.toRadians(result)) / maxMoveRadius;
        // y is positive for upward moves because getAngle measures from screen-up.
        double yTouch1 = z * Math.cos(Math.toRadians(result)) / maxMoveRadius;

        // 距离回调 - 给action
        onMovement(pressMoveAction, (float) xTouch1, (float) yTouch1);

    }

    /**
     * Shifts the view by the drag delta through layout only; onMoveUp stores the final position
     * once the drag ends.
     */
    @Override
    public void onMove(int desX, int desY) {
        // 控件移动
        layout(getLeft() + desX, getTop() + desY, getRight() + desX, getBottom() + desY);
    }

    /**
     * Stores the final position as left and top margins so it survives the next layout pass, then
     * reports it to the drag listener; the layout params must be MarginLayoutParams, or the cast
     * throws ClassCastException.
     */
    @Override
    public void onMoveUp(int desX, int desY) {
        final ViewGroup.MarginLayoutParams margins1 = (ViewGroup.MarginLayoutParams) getLayoutParams();
        margins1.setMargins(getLeft() + desX, getTop() + desY, 0, 0);
        setLayoutParams(margins1);
        mOnDragTouchListener.updateViewPosition(this, getLeft() + desX, getTop() + desY);
    }

    /**
     * Redraws at once; the label's length also changes the font size.
     */
    @Override
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * set edit mode listener
     *
     * @param mOnEditClickListener listener
     */
    public void setEditListener(OnEditClickListener mOnEditClickListener) {
        this.mOnEditClickListener = mOnEditClickListener;
    }

    /**
     * Any id may be null or empty to skip that image; drawables are looked up at draw time, not
     * here.
     */
    public void setIcon(String nId, String hId, String srcId) {
        this.bgNId = nId;
        this.bgHId = hId;
        this.srcId = srcId;

        invalidate();
    }

    // 设置点击模式 - 普通点击 | 坐下模式
    public void setPressMode(int pressMode) {
        // Takes 1 for MODE_DEFAULT or 2 for MODE_PRESS; with any other value a lift fires no
        // release.
        this.pressMode = pressMode;
    }

    /**
     * set virtual type when virtual be move
     * pressMoveAction 0是直接点击  1是鼠标移动事件 2是左摇杆事件 3是右摇杆事件
     *
     * @param pressMoveAction
     */
    public void setPressMoveAction(int pressMoveAction) {
        // Read on every move, so a change applies mid-gesture; it is also passed with the zero
        // offset sent at release.
        this.pressMoveAction = pressMoveAction;
    }

    public interface OnRoundMenuUplistener {
        void onTouchUp(int index);
    }

    /**
     * Clears the highlight and pressed state without firing any callback.
     */
    public void showUpView() {
        bShowHLBg = false;
        setPressed(false);
        invalidate();
    }

}
