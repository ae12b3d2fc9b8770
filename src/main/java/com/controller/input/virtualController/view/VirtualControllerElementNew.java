/*
 * Base of every pad key view. Android's draw and touch callbacks are routed to the subclass's
 * onElementDraw and onElementTouchEvent. On each draw, the owning VirtualControllerNew's percent
 * alpha is converted to a 0–255 value. Dragging is permitted only while VirtualEntityManager
 * reports edit mode, and the drag listener is stored for subclasses. The helpers size round shapes
 * and strokes from the smaller side of the view.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.controller.input.virtualController.entity.VirtualEntityManager;

/**
 * One key of the virtual pad. The subclass draws it and handles its touches; this class gives
 * them the pad's alpha, the edit-mode drag and the common colours and sizes.
 */
public abstract class VirtualControllerElementNew extends View {
    private static final int NORMAL_COLOR = 0xE6FFFFFF;
    private static final int PRESSED_COLOR = 0xFF2F80ED;

    protected final VirtualControllerNew virtualController;
    protected Context mContext;
    protected final int elementId;
    protected int fontSize;
    protected String desc = "";
    protected int pressedColor = PRESSED_COLOR;
    protected float actionX;
    protected float actionY;
    protected OnDragTouchListener mOnDragTouchListener;

    /** Told when the key is tapped in edit mode (opens its resize / rename / delete dialog). */
    public interface OnEditClickListener {
        void onClick();
    }

    protected VirtualControllerElementNew(VirtualControllerNew controller, Context context, int elementId) {
        super(context);
        this.virtualController = controller;
        this.mContext = context;
        this.elementId = elementId;
    }

    public abstract void onElementDraw(Canvas canvas, int alpha);

    public abstract boolean onElementTouchEvent(MotionEvent event);

    @Override
    protected void onDraw(Canvas canvas) {
        // A missing controller counts as fully opaque; 70 percent becomes 70 * 255 / 100 = 178
        // with integer division.
        int percent = virtualController == null ? 100 : virtualController.getVirtualControllerAlpha();
        onElementDraw(canvas, percent * 255 / 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The subclass's return value decides whether this view consumes the gesture.
        return onElementTouchEvent(event);
    }

    public void setDesc(String desc) {
        // null is stored as an empty string, so drawing code does not have to check it.
        this.desc = desc == null ? "" : desc;
        invalidate();
    }

    public void setText(String text) {
        invalidate();
    }

    public void setOnDragTouchListener(OnDragTouchListener listener) {
        this.mOnDragTouchListener = listener;
    }

    /** Keys can be dragged only while the layout is being edited. */
    public boolean isAllowToMove() {
        return VirtualEntityManager.getInstance().isInEditHandleMode();
    }

    public boolean isFromNetWork(String url) {
        // Matches the scheme anywhere in the string, not only at its start.
        return url != null && (url.contains("http://") || url.contains("https://"));
    }

    /** The key's side for round shapes: the smaller of width and height. */
    public int getCorrectWidth() {
        return Math.min(getWidth(), getHeight());
    }

    public int getDefaultColor() {
        return NORMAL_COLOR;
    }

    public float getDefaultStrokeWidth() {
        // Grows with the key: a 100 px side gives 100 * 0.04 + 1 = 5 px.
        return getCorrectWidth() * 0.04f + 1f;
    }

    /** percent % of value. */
    public float getPercent(float value, float percent) {
        // For example, getPercent(200, 30) is 200 * 30 / 100 = 60.
        return value * percent / 100f;
    }
}
