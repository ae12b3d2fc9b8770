/*
 * Draws and drives a round on-screen menu key: a centre circle with an optional image or text,
 * plus a pie of sectors, one per CombineKeyEntity, that is drawn only while the centre is held.
 * setList fixes the sector angle and onSizeChanged derives radii and rectangles from the view
 * size; onElementDraw then uses both, with the canvas origin moved to the view centre. Touches on
 * the centre fire click, long-click and release listeners, sliding outside the centre selects a
 * sector, and lifting the finger reports that sector to the menu-up listener. When the element may
 * be moved, touches go to the drag listener, and onMove/onMoveUp reposition the view.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.controller.input.virtualController.entity.CombineKeyEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆形菜单按键, 支持拖动, 移动时会回调
 *
 * @see OnMoveDistanceListener
 */
public class RoundMenuButton extends VirtualControllerElementNew implements OnMoveDistanceListener {

    private float mRadius;   //大圆半径
    private float innerRadius;  //内圆即中心圆半径
    /**
     * Degrees per sector, set by setList as 360 / size with integer division, so 7 items give 51
     * rather than 51.43; it stays 0 until a non-empty list is set.
     */
    private float mItemAnge;  //大圆弧的角度
    private Paint mPaintArc;  //画笔
    private Paint mPaintItemStr;  //画笔,画字体
    private Paint mPaintCicle;  //画笔,画小圆
    private Paint textPaint;
    private RectF rectFPan;
    private RectF rectFStr;
    private float mTextSize = 20;
    /**
     * Zero-based sector under the finger, or -1 when none; it is reset to -1 at the end of every
     * gesture.
     */
    private int currentSelectIndex = -1;  //当前被选中的项
    private List<CombineKeyEntity> mList = new ArrayList<>();  //list of CombineKeyEntity
    private ArrayList<Path> mArcPaths;  //大圆弧
    private float centerX, centerY;
    /**
     * View position (getX/getY) captured on touch down, compared on release to tell an edit click
     * from a drag.
     */
    private float actionX, actionY;
    private int defaultAlpha = 255;

    private DigitalButtonNew.OnRoundMenuUplistener mOnRoundMenuUplistener;

    private String bgNId = null;                    //背景图片从id
    private String bgHId = null;
    private String srcId = null;


    /**
     * Selects the highlighted background in drawInnerCircle; true from touch down until release.
     */
    private boolean bShowHLBg = false;
    private VirtualControllerElementNew.OnEditClickListener mOnEditClickListener;
    private List<DigitalButtonNew.DigitalButtonListener> listeners = new ArrayList<>();
    /**
     * While true the sector pie is drawn; set only by a centre touch outside edit mode and cleared
     * on release when the element may not be moved.
     */
    private boolean isPressCenterView;
    private float downx;
    private float downY;
    private String text = "";  //按键显示的文字


    public static final int LEAST_DISTANCE = 5;  //判断执行是否点击事件的移动距离

    /**
     * Only buttons on the same layer take part in checkMovement.
     */
    private int layer;  //层号

    private long timerLongClickTimeout = 3000;
    private java.util.Timer timerLongClick = null;
    private TimerLongClickTimerTask longClickTimerTask = null;


    private final Paint paint = new Paint();

    /**
     * The button whose press was mirrored onto this one by checkMovement, so only that button can
     * later release it.
     */
    private RoundMenuButton movingButton = null;

    public RoundMenuButton(VirtualControllerNew virtualController, int id, int layer, Context context, int textSize) {
        super(virtualController, context, id);
        this.layer = layer;
        this.mContext = context;
        this.fontSize = textSize;
        init();
    }

    private void init() {
        defaultAlpha = 114;
        mPaintArc = new Paint();
        mPaintArc.setColor(Color.BLACK);  //圆内的背景颜色
        mPaintArc.setAlpha(defaultAlpha);
        mPaintArc.setStyle(Paint.Style.FILL);
        mPaintItemStr = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintItemStr.setColor(Color.WHITE);
        mPaintItemStr.setStrokeWidth(3);
        mPaintItemStr.setTextAlign(Paint.Align.CENTER);  //文字居中
        mArcPaths = new ArrayList<>();
        mPaintCicle = new Paint();

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);

        // Text size shrinks as the label grows (4+ chars, 3, 2, else), scaled from the current
        // width; since init reruns only on size changes, a later setText keeps the size chosen
        // then.
        if (text != null && text.length() >= 4) {
            paint.setTextSize(getPercent(getWidth(), 14));
        } else if (text != null && text.length() >= 3) {
            paint.setTextSize(getPercent(getWidth(), 17));
        } else if (text != null && text.length() >= 2) {
            paint.setTextSize(getPercent(getWidth(), 19));
        } else {
            paint.setTextSize(getPercent(getWidth(), 25));
        }

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * 计算触点区域  0, 1, 2, 3, ...
     */
    public int caculateArea(float x, float y) {
        int nArea = 0;
        // atan2 on view coordinates, where y grows downward, so angles run clockwise from the 3
        // o'clock direction, the same way Canvas.drawArc lays out sectors.
        double radians = Math.atan2(y - centerY, x - centerX);
        int angle = (int) (Math.abs(radians) * 180 / Math.PI);
        // Negative atan2 results (points above the centre) are folded into 180..360; a touch
        // straight above gives -90°, angle 90, realAngle 270, which is sector 3 of 4 when
        // mItemAnge is 90.
        int realAngle = radians < 0d ? 360 - angle : angle;  //角度  0-360°
        nArea = (int) (realAngle / mItemAnge);  //startAngle的区域
        // The last sector is wider than mItemAnge when 360 does not divide evenly: with 7 items
        // (51°) an angle of 358 gives 7, clamped to 6. An empty list gives -1 here.
        if (nArea >= mList.size()) {
            nArea = mList.size() - 1;
        }
        return nArea;
    }

    /**
     * 画每一项的背景
     */
    private void drawPanItem(Canvas canvas) {
        // Paths are rebuilt each frame; drawText reads them by index, so it must run after this
        // method in the same draw.
        mArcPaths.clear();
        float startAngle = 0;
        // Loop is 1-based, so sector i is highlighted when currentSelectIndex equals i-1 and its
        // path lands at index i-1.
        for (int i = 1; i <= mList.size(); i++) {  //遍历每一个扇形 item
            if (currentSelectIndex + 1 == i) {   //选中颜色区域
                mPaintArc.setColor(Color.BLUE);
            } else {
                mPaintArc.setColor(Color.BLACK);
            }
            mPaintArc.setAlpha(defaultAlpha);

            Path path = new Path();
            float sweepAngle = mItemAnge;

            //最后一项，剩多少角度就走多少
            if (i == mList.size()) {
                // The last sweep takes the remainder so the pie closes: 7 items give 360 - 51*6 =
                // 54°.
                sweepAngle = 360 - mItemAnge * (mList.size() - 1);
            }
            // The text path lies on a circle of 5/7 of the radius, inside the wedge drawn on
            // rectFPan.
            path.addArc(rectFStr, startAngle, sweepAngle);
            mArcPaths.add(path);
            canvas.drawArc(rectFPan, startAngle, sweepAngle, true, mPaintArc);

            // 累加 每一项的角度
            startAngle += mItemAnge;
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // init reruns so the label text size is chosen with the new width.
        init();
        // Integer halving happens before scaling: w=201, h=300 gives 100 * 0.9 = 90, so
        // innerRadius is 30 and the text circle is about 64.3.
        mRadius = Math.min(w, h) / 2 * 0.9f;
        innerRadius = mRadius / 3;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Rectangles are centred on the origin because onElementDraw translates the canvas to the
        // view centre.
        rectFPan = new RectF(-mRadius, -mRadius, mRadius, mRadius);
        rectFStr = new RectF(-mRadius / 7 * 5, -mRadius / 7 * 5, mRadius / 7 * 5, mRadius / 7 * 5);

        mTextSize = mRadius / 5;   //字体大小
        mPaintItemStr.setTextSize(mTextSize);
    }


    /**
     * 画每一项的字
     * 思路是通过画每项的路径 然后在路径上写字 当然路径的角度要相同
     */
    private void drawText(Canvas canvas) {
        for (int i = 0; i < mList.size(); i++) {
            // Assumes mArcPaths holds one path per list item, which drawPanItem provides when it
            // has just run on the same list.
            Path path = mArcPaths.get(i);
            if (!TextUtils.isEmpty(mList.get(i).name)) {
                canvas.drawTextOnPath(mList.get(i).name, path, 0, 0, mPaintItemStr);
            }

        }
    }

    public void setList(List<CombineKeyEntity> mList) {
        if (mList != null) {
            // A null argument keeps the current list; the angle is recomputed only for a non-empty
            // list, so clearing the list keeps the old angle.
            this.mList = mList;
        }
        //求每项的角度  即各个扇形
        if (this.mList.size() != 0)
            mItemAnge = 360 / this.mList.size();
    }

    public void setOnRoundMenuUplistener(DigitalButtonNew.OnRoundMenuUplistener listener) {
        this.mOnRoundMenuUplistener = listener;
    }


    @Override
    public boolean onElementTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //actionX and actionY need when handle the click event, set the new position if drag
                actionX = getX();
                actionY = getY();

                // Raw screen coordinates of the touch down are stored here.
                downx = event.getRawX();
                downY = event.getRawY();
                movingButton = null;

                if (isAllowToMove()) {
                    // The drag listener gets the down event before the centre test, so dragging
                    // starts wherever the touch lands.
                    mOnDragTouchListener.onTouch(this, event);
                }

                //repaint this button
                setPressed(true);


                // Outside edit mode, the click and long-click timer start only when the touch lands
                // on the centre circle.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {  //点中心可以变大或变小  非编辑态
                    double distanceToCenter = Math.sqrt(Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2));
                    //中心点 小圆  点中心可以变大或变小
                    if (distanceToCenter <= innerRadius) {
                        isPressCenterView = true;
                        onClickCallback();
                    } else {
                        // Returning false leaves the outer ring's down event unconsumed, so no
                        // highlight is set and no click fires.
                        return false;  //不消耗事件 向下传递  大圆
                    }
                }
                bShowHLBg = true;
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE: {
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                } else {
                    //点中心可以变大或变小
                    double distanceToCenter = Math.sqrt(Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2));
                    if (distanceToCenter <= innerRadius) { //区域控制  滑动位于中心小圆内 消耗事件
                        return true;
                    } else {  //区域控制  滑动落在大圆范围内,获取当前区域
                        // Selection follows the finger's angle while it stays outside the centre
                        // circle; distance from the centre beyond the pie is not checked.
                        currentSelectIndex = caculateArea(event.getX(), event.getY());
                        bShowHLBg = true;
                        invalidate();
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                if (isAllowToMove() && mOnEditClickListener != null) {
                    // A release within LEAST_DISTANCE (5 px) of the down position on both axes
                    // counts as a click in edit mode rather than a move.
                    if (Math.abs(getX() - actionX) < LEAST_DISTANCE &&
                            Math.abs(getY() - actionY) < LEAST_DISTANCE) {
                        mOnEditClickListener.onClick();
                    }
                }

                setPressed(false);
                bShowHLBg = false;

                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    // Fires onRelease and stops the long-click timer for every release outside
                    // edit mode, even when the touch began on the ring.
                    onReleaseCallback();
                }

                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }

                if (!isAllowToMove()) {
                    isPressCenterView = false;
                    mPaintCicle.setColor(Color.BLACK);
                    mPaintCicle.setAlpha(defaultAlpha);
                    invalidate();

                    // Only a sector chosen during ACTION_MOVE is reported; a press and release on
                    // the centre alone reports nothing.
                    if (currentSelectIndex != -1) {
                        mOnRoundMenuUplistener.onTouchUp(currentSelectIndex);
                    }
                }

                // Cleared on every release so the next gesture starts with no sector selected.
                currentSelectIndex = -1;
                return true;
            }
        }
        return true;
    }


    /**
     * draw the content of the button
     */
    private void drawInnerCircle(Canvas canvas, int alpha) {
        Drawable bgDrawable = null;
        Drawable bgDrawableH = null;
        Drawable correspondingImage = null;
        try {
            // Drawables are loaded on every draw; ids for which isFromNetWork is true and load
            // failures both leave the drawable null, which selects the fallback branch below.
            if (bgNId != null && bgNId.length() > 0 && !isFromNetWork(bgNId)) {
                try {
                    bgDrawable = ResourceManager.getDrawable(bgNId);
                } catch (Exception ignored) {
                }
            }

            if (bgHId != null && bgHId.length() > 0 && !isFromNetWork(bgHId)) {
                try {
                    bgDrawableH = ResourceManager.getDrawable(bgHId);
                } catch (Exception ignored) {
                }
            }

            if (srcId != null && srcId.length() > 0 && !isFromNetWork(srcId)) {
                correspondingImage = ResourceManager.getDrawable(srcId);  //理论上为 png buyt 也要用 getDrawable
            }
        } catch (Exception ex) {

        }

        Drawable bgDrawableToUse = null;
        if (bShowHLBg) {
            bgDrawableToUse = bgDrawableH;
        } else {
            bgDrawableToUse = bgDrawable;
        }

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

        if (bgDrawableToUse != null) {
            bgDrawableToUse.setAlpha(alpha);
            // The background covers the middle half of the view, ±width/4 and ±height/4 around the
            // centre.
            bgDrawableToUse.setBounds(-getWidth() / 4, -getHeight() / 4, getWidth() / 4, getHeight() / 4);
            bgDrawableToUse.draw(canvas);

            // Non-empty text wins over the src image; the image is drawn at its intrinsic size,
            // centred.
            if (this.text != null && this.text.length() > 0) {
                textPaint.setAlpha(alpha);
                // The baseline -(bottom+top)/2 centres the glyphs vertically: top -30 and bottom 8
                // put the baseline at 11.
                canvas.drawText(this.text, 0, -(fontMetricsInt.bottom + fontMetricsInt.top) / 2, textPaint);
            } else if (correspondingImage != null) {
                int dx = correspondingImage.getIntrinsicWidth() / 2;
                int dy = correspondingImage.getIntrinsicHeight() / 2;

                correspondingImage.setBounds(-dx, -dy, dx, dy);
                correspondingImage.draw(canvas);
            }
        } else {
            // With no usable background a rectangle outline, inset by the stroke width, stands in,
            // and the label is drawn with the size chosen in init.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(-getWidth() / 2 + paint.getStrokeWidth(), -getHeight() / 2 + paint.getStrokeWidth(),
                    getWidth() / 2 - paint.getStrokeWidth(), getHeight() / 2 - paint.getStrokeWidth(), paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            paint.setAlpha(alpha);
            canvas.drawText(this.text, 0, -(fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
        }
    }


    public void addDigitalButtonListener(DigitalButtonNew.DigitalButtonListener listener) {
        listeners.add(listener);
    }


    @Override
    public void onElementDraw(Canvas canvas, int alpha) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.translate(getWidth() / 2, getHeight() / 2);  //平移矩阵

        if (isPressCenterView) {  //画大圆即扇形
            // With an empty list the method returns before drawInnerCircle, so nothing is drawn
            // while the centre is held.
            if (mList.size() == 0) {
                return;
            }
            drawPanItem(canvas);
            drawText(canvas);
        }

        drawInnerCircle(canvas, alpha);
    }


    @Override
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return this.text;
    }


    public void setIcon(final String n, final String h, final String s) {
        bgNId = n;
        bgHId = h;
        srcId = s;
        invalidate();
    }


    /**********************************************************************************************/
    /* Button touch event start                                                                   */
    /**********************************************************************************************/

    private void onClickCallback() {
        // Listeners hear onClick right away; any pending long-click timer is cancelled and
        // replaced so only the latest press can fire.
        for (final DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onClick();
        }

        if (timerLongClick != null) {
            timerLongClick.cancel();
        }
        timerLongClick = new java.util.Timer();
        longClickTimerTask = new TimerLongClickTimerTask();
        // The long click fires after timerLongClickTimeout (3000 ms) unless onReleaseCallback
        // cancels it first; it runs on the Timer's background thread, not the UI thread.
        timerLongClick.schedule(longClickTimerTask, timerLongClickTimeout);
    }

    private void onLongClickCallback() {
        for (final DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onLongClick();
        }
    }

    private void onReleaseCallback() {
        for (final DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onRelease();
        }

        // Cancelling both the timer and the task prevents a late onLongClick after release.
        if (timerLongClick != null) {
            timerLongClick.cancel();
        }

        if (longClickTimerTask != null) {
            longClickTimerTask.cancel();
        }
    }


    public class TimerLongClickTimerTask extends TimerTask {
        private TimerLongClickTimerTask() {
        }

        @Override
        public void run() {
            onLongClickCallback();
        }
    }

    public boolean checkMovement(float raw_x, float raw_y, RoundMenuButton b) {
        // b is the button that moved or changed state; buttons on other layers are ignored.
        if (b.layer != layer) {
            return false;
        }

        boolean b_old = isPressed();

        // This button copies b's pressed state only while the raw point lies inside it and it is
        // either free or already owned by b; once b leaves, only b can release it.
        if ((movingButton == null || b == movingButton) && inRange(raw_x, raw_y)) {
            if (isPressed() != b.isPressed())
                setPressed(b.isPressed());
        } else if (b == movingButton) {
            setPressed(false);
        }

        // Only a change in pressed state fires callbacks: a press records the owner and clicks, a
        // release clears the owner and releases; the return value says whether a change happened.
        if (b_old != isPressed()) {
            if (isPressed()) {
                movingButton = b;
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

    public boolean inRange(float x, float y) {
        // Strict bounds, so a point exactly on an edge is out of range.
        return getX() < x && (getX() + getWidth()) > x && getY() < y && (getY() + getHeight()) > y;
    }

    public void setEditListener(VirtualControllerElementNew.OnEditClickListener listener) {
        mOnEditClickListener = listener;
    }

    /**********************************************************************************************/
    /* Button event end                                                                           */
    /**********************************************************************************************/



    /**********************************************************************************************/
    /* Move list                                                                                  */
    /**********************************************************************************************/

    @Override
    public void onMove(int offsetX, int offsetY) {
        // Shifts the view by the offset during a drag without touching layout params, so the next
        // layout pass would undo it.
        layout(getLeft() + offsetX, getTop() + offsetY, getRight() + offsetX, getBottom() + offsetY);
    }

    @Override
    public void onMoveUp(int offsetX, int offsetY) {
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // On release the offset is committed as left/top margins so it survives relayout, and the
        // drag listener gets the same position.
        margin.setMargins(getLeft() + offsetX, getTop() + offsetY, 0, 0);
        setLayoutParams(margin);
        mOnDragTouchListener.updateViewPosition(RoundMenuButton.this, getLeft() + offsetX, getTop() + offsetY);
    }


    /**********************************************************************************************/
    /* Move list end                                                                              */
    /**********************************************************************************************/

    private void checkMovementForAllButtons(float raw_x, float raw_y) {
        // Offers this button's state to every other RoundMenuButton; checkMovement then filters by
        // layer.
        for (VirtualControllerElementNew b : virtualController.getElements()) {
            if (b == this)
                continue;
            if (b instanceof RoundMenuButton) {
                ((RoundMenuButton) b).checkMovement(raw_x, raw_y, this);
            }
        }
    }
}
