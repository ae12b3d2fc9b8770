/*
 * Lets the user pan and zoom one attached view by touch, with a strategy chosen by isLegacyDevice.
 * Below API level 24 the view's bounds are moved and resized with View.layout: a GestureDetector
 * handles double taps, onDrag pans, and a ScaleGestureDetector resizes while mode is 2. From API
 * 24 the bounds stay put, and onTouch counts pointers by hand to change the view's pivot and scale
 * instead. attach must run before touches have any effect, and every layout, scale or pivot change
 * is passed on to the channel listener from APPListenerHelper when one is registered. viewState
 * holds a snapshot that saveState writes and restoreState reapplies.
 */
package com.draletro.play.api;

import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.CommonUtils;

/**
 * 基于View.layout / setPivot 的手势拖动实现
 *
 */
public class DragTouchView implements View.OnTouchListener {
    /**
     * Static, so it is shared by every instance. attach sets it on legacy devices, and onDrag
     * ignores moves shorter than it; while it is still 0, every move passes.
     */
    private static float touchSlop;// 触发移动事件的最小距离
    private View targetView;
    private boolean enabled = true;
    /**
     * Used only on the API 24+ path: 1 finger moves the pivot, 2 fingers change the scale, and any
     * other count does nothing on move.
     */
    private int pointerCount = 0;
    /**
     * Finger spread at the previous pinch event, so each move measures only the change since that
     * event.
     */
    private double pinchStartDistance = 0;
    private double touchStartX = 0;
    private double touchStartY = 0;
    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * screenWidth comes from CommonUtils and displayHeight from the display metrics. Both are set
     * only in attach on legacy devices, and displayWidth is copied from screenWidth.
     */
    private int screenWidth = 0;// 屏幕宽
    private int displayWidth;// 显示区域宽
    private int displayHeight;// 显示区域高
    private int mode = 0;// 0初始化，1单指滑动，2多指操作
    private int downRawX;// 按下时Touch点的x坐标
    private int downRawY;// 按下时Touch点的y坐标
    /**
     * Bounds recorded by attach. reset and the shrink paths snap back to them, and onDrag uses
     * startBottom as the lower limit. They stay -1 if attach returned early before ever recording
     * them.
     */
    private int startTop = -1, startRight = -1, startLeft = -1, startBottom = -1;
    // 初始化时View的宽高
    private int initViewWidth = 0, initViewHeight = 0;
    private boolean overflowsVertically = false;// View是否会在垂直方向超过屏
    private boolean overflowsHorizontally = false;// View是否会在水平方向超过屏
    /**
     * useLayout decides which half of the snapshot matters: the four bounds on legacy devices, or
     * scale and pivot otherwise.
     */
    private ViewState viewState = new ViewState();
    // 当前布局
    private int layoutLeft;
    private int layoutTop;
    private int layoutRight;
    private int layoutBottom;

    /**
     * Static accessors like this one let the inner listener classes read fields through a
     * DragTouchView argument.
     */
    public static int getStartRight(DragTouchView touchView) {
        return touchView.startRight;
    }

    /**
     * The listener gets the same four values that are applied to the view, so anything that
     * mirrors the view can follow each step.
     */
    private void setLayout(int l, int t, int r, int b) {

        this.layoutLeft = l;
        this.layoutTop = t;
        this.layoutRight = r;
        this.layoutBottom = b;
        targetView.layout(l, t, r, b);
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().layout(l, t, r, b);
        }
    }

    /**
     * A second finger puts the code in mode 2, which is what lets ScaleListener.onScale resize. A
     * third finger leaves mode unchanged.
     */
    private void onPointerDown(MotionEvent event) {
        // 将事件设置为多点触控
        if (event.getPointerCount() == 2) {
            mode = 2;
        }
    }

    public static void applyLayout(DragTouchView touchView, int l, int t, int r, int b) {
        touchView.setLayout(l, t, r, b);
    }

    /**
     * 计算坐标点距离（圆点）
     */
    private float distance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getStartBottom(DragTouchView touchView) {
        return touchView.startBottom;
    }

    /**
     * 按下时触发，初始化各项参数，保存Touch点x/y坐标
     */
    private void onActionDown(MotionEvent event) {
        // Each down starts a drag. The overflow flags are worked out again from the current size,
        // because a pinch or double tap may have resized the view since the last touch. onDrag
        // moves the view only along an axis that overflows.
        mode = 1;// 单指模式
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        if (height > displayHeight) {
            overflowsVertically = true;// 超过一屏
        } else {
            overflowsVertically = false;// 没超过一屏
        }
        if (width > displayWidth) {
            overflowsHorizontally = true;// 超过一屏
        } else {
            overflowsHorizontally = false;// 没超过一屏
        }
    }

    public static int getInitViewHeight(DragTouchView touchView) {
        return touchView.initViewHeight;
    }

    /**
     * The offset is added to the current pivot, then the result is clamped by sign. Example: pivot
     * (500, 300) on a 1000×600 view with offset (-20, 10) gives (480, 310), which is inside the
     * view and kept as is.
     */
    private void movePivot(float diffX, float diffY) {
        // 对支撑点的位置加上偏移量
        float newPivotX = targetView.getPivotX() + diffX;
        float newPivotY = targetView.getPivotY() + diffY;

        // Negative coordinates become 0 and large ones are capped at the view's width or height.
        // In the last branch only the upper caps apply.
        if (newPivotX < 0 && newPivotY < 0) {
            newPivotX = 0;
            newPivotY = 0;
        } else if (newPivotX > 0 && newPivotY < 0) {
            if (newPivotX > targetView.getWidth()) {
                newPivotX = targetView.getWidth();
            }
            newPivotY = 0;
        } else if (newPivotX < 0 && newPivotY > 0) {
            if (newPivotY > targetView.getHeight()) {
                newPivotX = 0;
                newPivotY = targetView.getHeight();
            } else {
                newPivotX = 0;
            }
        } else {
            if (newPivotX > targetView.getWidth()) {
                newPivotX = targetView.getWidth();
            }
            if (newPivotY > targetView.getHeight()) {
                newPivotY = targetView.getHeight();
            }
        }
        setPivot2(newPivotX, newPivotY);
    }

    /**
     * Runs only in mode 1, so it is inactive during a two-finger pinch and after any finger lifts.
     */
    private void onDrag(MotionEvent event) {
        if (mode == 1) {
            int left = targetView.getLeft();
            int right = targetView.getRight();
            int top = targetView.getTop();
            int bottom = targetView.getBottom();
            // Measured from the last point applied, because the end of this method moves downRawX
            // and downRawY forward after each accepted step.
            int diffX = (int) (event.getRawX() - downRawX);
            int diffY = (int) (event.getRawY() - downRawY);
            if (touchSlop <= distance(diffX, diffY)) {// 用户触发了移动View事件
                int newLeft = left + diffX;// 计算移动后的左上右下坐标
                int newRight = right + diffX;
                int newBottom = bottom + diffY;
                int newTop = top + diffY;
                // Example: screenWidth 1080, view width 1500, left -200, diffX +250. newLeft
                // becomes 50, which is clamped to 0, with newRight 1500; since 1500 > 1080, the
                // second check leaves it.
                if (overflowsHorizontally) {
                    if (newLeft >= 0) {// 左上角不能超过屏幕
                        newLeft = 0;
                        newRight = targetView.getWidth();
                    }
                    if (newRight <= screenWidth) {// 右下角同理
                        newLeft = (screenWidth - targetView.getWidth());
                        newRight = screenWidth;
                    }
                } else {
                    // When the view fits horizontally, its horizontal position is held.
                    newLeft = targetView.getLeft();
                    newRight = targetView.getRight();
                }
                // The bottom limit is startBottom, not the display height. Example: startBottom
                // 600, height 900, top -100, diffY -250. newBottom becomes 550, which is raised to
                // 600, giving newTop -300.
                if (overflowsVertically) {
                    if (newTop > 0) {// 左上角不能超过屏幕
                        newTop = 0;
                        newBottom = targetView.getHeight();
                    }
                    if (newBottom <= startBottom) {// 右下角同理
                        newTop = (startBottom - targetView.getHeight());
                        newBottom = startBottom;
                    }
                } else {
                    newTop = targetView.getTop();
                    newBottom = targetView.getBottom();
                }
                // The view is laid out only if some axis overflows, yet the reference point below
                // is still updated.
                if (overflowsHorizontally || overflowsVertically) {
                    setLayout(newLeft, newTop, newRight, newBottom);// 应用移动
                }
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();// 更新坐标
            }
        }
    }

    /**
     * 获取两个触点之间的距离
     */
    private double getPinchDistance(MotionEvent ev) {

        // Pointer indices 0 and 1 are the first two fingers. With any other count the result is 0.
        if (ev.getPointerCount() == 2) {
            float x = ev.getX(0) - ev.getX(1);
            float y = ev.getY(0) - ev.getY(1);
            return Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    public static int getMode(DragTouchView touchView) {
        return touchView.mode;
    }

    public static View getTargetView(DragTouchView touchView) {
        return touchView.targetView;
    }

    public static int getScreenWidth(DragTouchView touchView) {
        return touchView.screenWidth;
    }

    /**
     * Returns displayHeight, the display height in pixels read in attach.
     */
    public static int getScreenHeight(DragTouchView touchView) {
        return touchView.displayHeight;
    }

    public static int getInitViewWidth(DragTouchView touchView) {
        return touchView.initViewWidth;
    }

    public static int getStartLeft(DragTouchView touchView) {
        return touchView.startLeft;
    }

    public static int getStartTop(DragTouchView touchView) {
        return touchView.startTop;
    }

    /**
     * viewState is created at construction, so the null branch only covers a cleared snapshot,
     * which falls back to reset.
     */
    public void restoreState() {
        if (viewState == null) {
            reset();
            return;
        }

        if (viewState.useLayout) {
            setLayout(viewState.left, viewState.top, viewState.right, viewState.bottom);
        } else {
            setScale2(viewState.scale);
            setPivot2(viewState.pivotX, viewState.pivotY);
        }
    }

    /**
     * 设置缩放比例
     *
     * @param times 缩放倍数
     */
    public void setScale2(float times) {
        // The same factor is applied to both axes, which is why ViewState keeps one scale value.
        targetView.setScaleX(times);
        targetView.setScaleY(times);
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().setScale(times);
        }
    }

    /**
     * 缩放的中心点，或者旋转的圆点
     *
     * @param x 中心点
     * @param y 中心点
     */
    public void setPivot2(float x, float y) {
        // Pivot coordinates are in the view's own pixels, and scaling is centred on this point.
        targetView.setPivotX(x);
        targetView.setPivotY(y);
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            APPListenerHelper.getInstance().getOnChannelListener().setPivot(x, y);
        }
    }

    // 绑定视图
    public void attach(View v) {
        // Legacy devices record their start bounds here; newer ones record scale 1 with the pivot
        // at the centre. Bounds read here come from the view's current layout, so a view that has
        // not been laid out yet reports zeros.
        this.targetView = v;
        if (isLegacyDevice()) {
            viewState.useLayout = true;
            // 滑动、缩放监听器
            if (scaleDetector == null || gestureDetector == null) {
                Log.e("DragTouchView", "初始化");
                touchSlop = ViewConfiguration.getTouchSlop();
                screenWidth = CommonUtils.getScreenWidth(v.getContext());// 获取屏幕信息
                displayWidth = screenWidth;
                displayHeight = v.getContext().getResources().getDisplayMetrics().heightPixels;
                scaleDetector = new ScaleGestureDetector(v.getContext(), new ScaleListener());
                gestureDetector = new GestureDetector(new DoubleTapListener());
            }

            /**
             * 代表16:9的标准屏幕
             */
            if (targetView.getTop() < 0 || targetView.getLeft() < 0) {
                Log.e("DragTouchView", "16：9的标准屏幕");
                return;
            }
            startTop = targetView.getTop();// 初始化左上右下坐标，顶点坐标
            startLeft = targetView.getLeft();
            startRight = targetView.getRight();
            startBottom = targetView.getBottom();
            initViewWidth = targetView.getWidth();
            initViewHeight = targetView.getHeight();
            Log.e("DragTouchView", "==========startTop" + startTop + "startLeft|" + startLeft + "startRight|" + startRight + "startBottom|" + startBottom + "initViewWidth|" + initViewWidth + "initViewHeight|" + initViewHeight);

        } else {
            viewState.useLayout = false;// 记录状态
            // Integer division: a width of 1081 gives a pivot of 540.
            viewState.setScaleState(1, 1, targetView.getWidth() / 2, targetView.getHeight() / 2);
            Log.e("DragTouchView", "------------" + targetView.getWidth() / 2);
        }
    }

    public boolean isLegacyDevice() {
        // API level 24 decides which of the two strategies is used.
        return Build.VERSION.SDK_INT < 24; // Android 7.0以下
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Before attach there is no view to reset.
        if (targetView == null) {
            return;
        }
        // After the reset, saveState captures the result, so a later restoreState returns to this
        // same baseline.
        if (isLegacyDevice()) {
            setLayout(startLeft, startTop, startRight, startBottom);
        } else {
            setScale2(1);
            setScale2(1);
            setPivot2(targetView.getWidth() / 2, targetView.getHeight() / 2);
        }
        saveState();
    }

    /**
     * 保存布局 位置 状态管理
     */
    public void saveState() {
        if (viewState == null) {
            viewState = new ViewState();
            viewState.useLayout = isLegacyDevice();
        }
        if (isLegacyDevice()) {
            // The order is left, right, top, bottom, which matches the signature of
            // setLayoutBounds.
            viewState.setLayoutBounds(layoutLeft, layoutRight, layoutTop, layoutBottom);
        } else {
            viewState.setScaleState(targetView.getScaleX(), targetView.getScaleY(), targetView.getPivotX(), targetView.getPivotY());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to other handling.
        if (!enabled || targetView == null) {
            return false;
        }
        if (isLegacyDevice()) {
            if (gestureDetector == null || scaleDetector == null) {
                return false;
            }
            // The gesture detector sees each event first so it can spot double taps. The scale
            // detector sees it last, and its result becomes this method's return value.
            gestureDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown(event);// 按下
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDrag(event);// 拖动
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event);// 双指按下
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting any finger ends both drag and pinch. Mode is not set back to 1, so
                    // the finger that stays down does not drag until the next ACTION_DOWN.
                    mode = 0;// 松开，初始化模式
                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    mode = 0;// 松开，初始化模式
                    break;
            }
            return scaleDetector.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spread is captured as the baseline before pointerCount rises to 2.
                pinchStartDistance = getPinchDistance(event);
                pointerCount++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {//一个手指

                    // The offset is the start point minus the current point, so moving the finger
                    // right moves the pivot left. touchStartX and touchStartY are moved to the
                    // current point after each move, so each move applies only the offset since
                    // the previous event.
                    movePivot((float) (touchStartX - event.getX()), (float) (touchStartY - event.getY()));
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                } else if (pointerCount == 2) {//2个手指

                    double moveDistance = getPinchDistance(event) - pinchStartDistance;
                    // The change in finger spread, taken as a fraction of the view width, is added
                    // to the current scale. For example, a spread that has grown by 100 px on a
                    // 1000 px wide view adds 0.1. pinchStartDistance is updated on each move, so
                    // this growth is measured from the previous event.
                    float newScale = (float) (targetView.getScaleX() + moveDistance / targetView.getWidth());
                    pinchStartDistance = getPinchDistance(event);

                    // Example: 2.5 is applied, 3.2 is ignored so the scale stays where it was, and
                    // 0.9 snaps to 1 and returns early.
                    if (newScale > 1 && newScale < 3) {
                        setScale2(newScale);
                    }else if (newScale < 1) {
                        setScale2( 1);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If one finger remains, the next moves move the pivot, measured from touchStartX
                // and touchStartY as they were last set.
                pointerCount = pointerCount - 1;
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the start point keeps an old position from carrying into the next
                // gesture.
                pointerCount = 0;
                touchStartX = 0;
                touchStartY = 0;
                break;
        }

        return true;
    }

    /**
     * Fields are public so restoreState and saveState can read and write them directly.
     */
    public class ViewState {
        public boolean useLayout; // 是否使用 layout 的方式（Android 7.0 以下）
        // 保存布局的 left, top, right, bottom
        public int left, top, right, bottom;

        public float scale, pivotX, pivotY;

        // 保存缩放状态
        public void setScaleState(float scaleX, float scaleY, float pivotX, float pivotY) {
            scale = scaleX;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        /**
         * The parameters come in left, right, top, bottom order, unlike View.layout.
         */
        public void setLayoutBounds(int l, int r, int t, int b) {
            left = l;
            right = r;
            top = t;
            bottom = b;
        }
    }

    /**
     * Toggles zoom on legacy devices. A view taller than the display shrinks step by step until it
     * fits, and any other view grows step by step until it is twice its starting height.
     */
    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        private DoubleTapListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int left = getTargetView(DragTouchView.this).getLeft();
            int top = getTargetView(DragTouchView.this).getTop();
            int bottom = getTargetView(DragTouchView.this).getBottom();
            int right = getTargetView(DragTouchView.this).getRight();
            // Shrink branch. Each pass moves each edge inward by half a step, and stops once the
            // height is no more than displayHeight.
            if (getTargetView(DragTouchView.this).getHeight() > getScreenHeight(DragTouchView.this)) {
                // 放大-》缩小
                while (getTargetView(DragTouchView.this).getHeight() > getScreenHeight(DragTouchView.this)) {
                    // The step is 6% of the current height. Example: height 3000 gives wi 180, so
                    // each edge moves 90 px and the height falls to 2820.
                    int wi = (int) (getTargetView(DragTouchView.this).getHeight() * 0.3f / 5.0);
                    int newLeft = getTargetView(DragTouchView.this).getLeft() + wi / 2;
                    int newRigth = getTargetView(DragTouchView.this).getRight() - wi / 2;
                    int newBottom = getTargetView(DragTouchView.this).getBottom() - wi / 2;
                    int newTop = (getTargetView(DragTouchView.this).getTop() + wi / 2);
                    // The edges are clamped so the view still covers the display: left and top at
                    // most 0, right at least screenWidth, bottom at least the display height.
                    if (newLeft >= 0) {
                        newLeft = 0;
                    }
                    if (newRigth <= getScreenWidth(DragTouchView.this)) {
                        newRigth = getScreenWidth(DragTouchView.this);
                    }
                    if (newTop >= 0) {
                        newTop = 0;
                    }
                    if (newBottom <= getScreenHeight(DragTouchView.this)) {
                        newBottom = getScreenHeight(DragTouchView.this);
                    }
                    // Once the width is back to the starting width or the height fits the display,
                    // the view snaps to the start bounds, which also ends the loop.
                    if (getTargetView(DragTouchView.this).getWidth() > getInitViewWidth(DragTouchView.this) && getTargetView(DragTouchView.this).getHeight() > getScreenHeight(DragTouchView.this)) {
                        applyLayout(DragTouchView.this, newLeft, newTop, newRigth, newBottom);
                    } else {
                        applyLayout(DragTouchView.this, getStartLeft(DragTouchView.this), getStartTop(DragTouchView.this), getStartRight(DragTouchView.this), getStartBottom(DragTouchView.this));
                    }
                    // Pauses 10 ms between steps on the calling thread. layout updates the view's
                    // size right away, so each pass reads the new height.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (getTargetView(DragTouchView.this).getHeight() <= getScreenHeight(DragTouchView.this)) {
                // Grow branch. Example: height 1000 gives wi 60, so the next height is 1060, and
                // it repeats until reaching twice initViewHeight.
                while (getTargetView(DragTouchView.this).getHeight() < (getInitViewHeight(DragTouchView.this)) * 2) {
                    int wi = (int) (getTargetView(DragTouchView.this).getHeight() * 0.3f / 5.0);
                    int newLeft = getTargetView(DragTouchView.this).getLeft() - wi / 2;
                    int newRigth = getTargetView(DragTouchView.this).getRight() + wi / 2;
                    int newBottom = getTargetView(DragTouchView.this).getBottom() + wi / 2;
                    int newTop = (getTargetView(DragTouchView.this).getTop() - wi / 2);
                    // Growth is skipped once the view is more than three times the display in
                    // either direction.
                    if (getTargetView(DragTouchView.this).getWidth() > getScreenWidth(DragTouchView.this) * 3 || getTargetView(DragTouchView.this).getHeight() > getScreenHeight(DragTouchView.this) * 3) {
                        // 最大放大3倍
                    } else {
                        applyLayout(DragTouchView.this, newLeft, newTop, newRigth, newBottom);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

            }
            return true;
        }
    }

    // 双指缩放
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Resizes only in mode 2, which onPointerDown sets when exactly two fingers are down.
            if (getMode(DragTouchView.this) == 2) {
                float scaleFactor = detector.getScaleFactor();// 缩放比例
                int left = getTargetView(DragTouchView.this).getLeft();// 初始化左上右下坐标
                int top = getTargetView(DragTouchView.this).getTop();
                int bottom = getTargetView(DragTouchView.this).getBottom();
                int right = getTargetView(DragTouchView.this).getRight();
                if (scaleFactor > 1) {
                    // Height grows by a seventh of the factor's excess. Example: height 1200 at
                    // factor 1.07 gives wi 12, so each edge moves 6 px out.
                    int wi = (int) (getTargetView(DragTouchView.this).getHeight() * (scaleFactor - 1) / 7.0);
                    int newLeft = (int) (left - wi / 2.0f);
                    int newRigth = (int) (right + wi / 2.0f);
                    int newBottom = (int) (bottom + wi / 2.0f);
                    int newTop = (int) (top - wi / 2.0f);
                    // Growth stops once the view is more than four times the display in either
                    // direction.
                    if (getTargetView(DragTouchView.this).getWidth() > getScreenWidth(DragTouchView.this) * 4 || getTargetView(DragTouchView.this).getHeight() > getScreenHeight(DragTouchView.this) * 4) {
                        // 最大放大4倍
                    } else {
                        applyLayout(DragTouchView.this, newLeft, newTop, newRigth, newBottom);
                    }
                } else {
                    // Shrinking mirrors growth, then clamps the edges so the view still covers the
                    // display.
                    int wi = (int) (getTargetView(DragTouchView.this).getHeight() * (1 - scaleFactor) / 7.0);
                    int newLeft = (int) (left + wi / 2.0f);
                    int newRigth = (int) (right - wi / 2.0f);
                    int newBottom = (int) (bottom - wi / 2.0f);
                    int newTop = (int) (top + wi / 2.0f);
                    if (newLeft >= 0) {
                        newLeft = 0;
                    }
                    if (newRigth <= getScreenWidth(DragTouchView.this)) {
                        newRigth = getScreenWidth(DragTouchView.this);
                    }
                    if (newTop >= 0) {
                        newTop = 0;
                    }
                    if (newBottom <= getScreenHeight(DragTouchView.this)) {
                        newBottom = getScreenHeight(DragTouchView.this);
                    }
                    // If the view would no longer be wider than it started, or no longer taller
                    // than the display, it snaps back to the start bounds.
                    if (getTargetView(DragTouchView.this).getWidth() > getInitViewWidth(DragTouchView.this) && getTargetView(DragTouchView.this).getHeight() > getScreenHeight(DragTouchView.this)) {
                        applyLayout(DragTouchView.this, newLeft, newTop, newRigth, newBottom);
                    } else {
                        applyLayout(DragTouchView.this, getStartLeft(DragTouchView.this), getStartTop(DragTouchView.this), getStartRight(DragTouchView.this), getStartBottom(DragTouchView.this));
                    }
                }
            }
            // Returning false means the detector does not count the event as handled, so
            // getScaleFactor keeps measuring against the span at onScaleBegin rather than the
            // previous event.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

}
