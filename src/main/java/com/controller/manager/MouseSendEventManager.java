/*
 * Turns screen touch and mouse input into normalized events for a GamePadInput sender, through one
 * shared instance. Each positional send first calls checkoutMaxSize, which picks the target area:
 * the whole view size from setFullScreeenSize when full screen, otherwise the largest area of the
 * P720 aspect ratio that fits inside it. Coordinates are then scaled by 0xffff over that area's
 * width or height. Mouse press and release sends take their button from actionIndex, which
 * setActionIndex sets and clear resets to 0.
 */
package com.controller.manager;

import android.content.Context;

import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.utils.SyUtils;
import com.draletro.core.api.APIFactory;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.gamepadcontroller.GamePadInput;

public class MouseSendEventManager {
    private static final String TAG = "MouseSendEventManager";
    /**
     * Base factor for relative moves; replaced by the virtual-entity sensitivity whenever that
     * value is non-zero, otherwise it keeps its last value.
     */
    private float sensitivity = 0.1f;
    /**
     * Extra multiplier applied on top of sensitivity in sendMouseMoveRelative.
     */
    private float adjustSensitivity = 1.0f;
    /**
     * Scales a position across the target area onto the range 0..65535.
     */
    private static final int MOUSE_COEFFICIENT = 0xffff;
    private int maxViewWidth; //显示的最大宽
    private int maxViewHeight; //显示的最大高
    /**
     * Area that coordinates are normalized against; recomputed by checkoutMaxSize before each
     * positional send.
     */
    private int targetViewWidth; //目标宽
    private int targetViewHeight; //目标高
    private Context mContext;
    private boolean isFullScreeen;
    public static final byte BUTTON_LEFT = 1;
    public static final byte BUTTON_RIGHT = 3;
    public static final byte BUTTON_MIDDLE = 2;
    private int actionIndex = 0;

    /**
     * Maps actionIndex 0 to left, 1 to right, and any other value, negatives included, to middle.
     */
    private byte getMouseButtonIndex() {
        if(actionIndex == 1) {
            return BUTTON_RIGHT;
        } else if(actionIndex==0) {
            return BUTTON_LEFT;
        } else {
            return BUTTON_MIDDLE;
        }
    }

    public void setActionIndex(int index) {
        actionIndex = index;
    }
    public static MouseSendEventManager sSendEventController = null;
    private GamePadInput mGamePadInput = new GamePadInput();
    private MouseSendEventManager() {
    }
    /**
     * Builds the shared instance lazily; after clear nulls the field, the next call builds a fresh
     * one with default sensitivity, sizes and flags.
     */
    public static MouseSendEventManager getInstance() {
        if (sSendEventController == null) {
            synchronized (MouseSendEventManager.class) {
                if (sSendEventController == null) {
                    sSendEventController = new MouseSendEventManager();
                }
            }
        }
        return sSendEventController;
    }
    /**
     * Callers still holding this object keep its sizes and sensitivities, but without a context
     * its non-full-screen target size becomes 0.
     */
    public void clear(){
        mContext = null;
        sSendEventController = null;
        actionIndex = 0;
    }
    public void setAdjustSensitivity(float adjustSensitivity) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setAdjustSensitivity"+adjustSensitivity);
        this.adjustSensitivity = adjustSensitivity;
    }

    public float getAdjustSensitivity() {
        return adjustSensitivity;
    }

    /**
     * Width of the largest area of the given ratio inside the max view, or 0 when no context is
     * set. For a 2400x1080 view at ratio 16/9, 1080*16/9 = 1920 is narrower than 2400, so the
     * width is 1920.
     */
    public int getTargetViewWidth(double aspectRatio) {
        if (null == mContext) {
            return 0;
        }
        return maxViewWidth > maxViewHeight * aspectRatio ? (int) (maxViewHeight * aspectRatio) : maxViewWidth;
    }

    /**
     * Matching height: for 2400x1080 at 16/9 the height is the limit and stays 1080; for 1920x1200
     * the width is the limit, so the height is 1920/(16/9) = 1080.
     */
    public int getTargetViewHeight(double aspectRatio) {
        if (null == mContext){
            return 0;
        }
        return maxViewWidth > maxViewHeight * aspectRatio ? maxViewHeight : (int) (maxViewWidth / aspectRatio);
    }
    public void setFullScreeenSize(int width, int height){
        maxViewWidth = width;
        maxViewHeight = height;
    }
    public void setContext(Context context){
        this.mContext = context;
    }
    public void setFullScreeen(boolean isFullScreeen){
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setFullScreeen"+isFullScreeen);
        this.isFullScreeen = isFullScreeen;
    }
    /**
     * Must run after setFullScreeenSize, and after setContext for the windowed case, or the target
     * size stays 0.
     */
    public void checkoutMaxSize(){
        if(isFullScreeen){

            targetViewWidth = maxViewWidth;

            targetViewHeight = maxViewHeight;
        }else{

            targetViewWidth = getTargetViewWidth(SyUtils.getAspectRatio(PlayQualityLevel.P720));

            targetViewHeight = getTargetViewHeight(SyUtils.getAspectRatio(PlayQualityLevel.P720));
        }

    }
    /**
     * Clamps a into [min, max]; if min is above max, the result is max.
     */
    public static float toRound(float a, float min, float max) {
        if (a <= min) {
            a = min;
        }
        if (a >= max) {
            a = max;
        }
        return a;
    }
    private short toLsX(float x) {
        float v = x * MOUSE_COEFFICIENT / targetViewWidth;
        return (short) v;
    }
    private short toLsY(float y) {
        float v = y * MOUSE_COEFFICIENT / targetViewHeight;
        return (short) v;
    }
    /**
     * Keeps the low byte of id and sets its top bit, so id 2 becomes 0x82.
     */
    public static byte toLsPointerId(int id) {
        return (byte) ((byte)id | 0x80);
    }

    /**
     * Drops points outside the target area rather than clamping them, so a move that leaves the
     * area sends nothing; points exactly on the edges are accepted.
     */
    public void sendTouchEvent_Move(int pointerId, float x, float y) {

        if (null == mGamePadInput) {
            return;
        }
        checkoutMaxSize();

        if (x < 0) {
            return;
        }
        if (x > targetViewWidth) {
            return;
        }
        if (y < 0) {
            return;
        }
        if (y > targetViewHeight) {
            return;
        }

        mGamePadInput.sendTouchEventAbsolute(toLsPointerId(pointerId), (byte) 10, toLsX(x), toLsY(y));
    }

    /**
     * Sends the press with no bounds check, so points outside the area are scaled as given.
     */
    public void sendTouchEvent_Down(int pointerId, float x, float y) {

        if (null == mGamePadInput) {
            return;
        }
        checkoutMaxSize();

        mGamePadInput.sendTouchEventAbsolute(toLsPointerId(pointerId), (byte) 8, toLsX(x), toLsY(y));
    }

    /**
     * Clamps the point into the target area instead of dropping it, so a release is sent even when
     * the finger ended outside.
     */
    public void sendTouchEvent_UP(int pointerId, float x, float y) {

        if (null == mGamePadInput) {
            return;
        }
        checkoutMaxSize();
        int viewMinX = 0;
        int viewMaxX = targetViewWidth;
        x = toRound(x, viewMinX, viewMaxX);

        int viewMinY = 0;
        int viewMaxY = targetViewHeight;
        y = toRound(y, viewMinY, viewMaxY);

        mGamePadInput.sendTouchEventAbsolute(toLsPointerId(pointerId), (byte) 9, toLsX(x), toLsY(y));
    }

    /**
     * Scales a pixel delta by both sensitivities into the normalized range. With adjust 1.0,
     * sensitivity 0.1, deltaX 100 and a 1920-wide target: 0.1*100*65535/1920 = 341.3, rounded to
     * 341. A zero target size sends 0 on that axis.
     */
    public void sendMouseMoveRelative(int deltaX, int deltaY) {
        if(0 != VirtualEntityManager.getInstance().game_mouse_sensitivity){
            sensitivity = VirtualEntityManager.getInstance().game_mouse_sensitivity;
        }
        checkoutMaxSize();
        short moveX = (targetViewWidth > 0) ?
                (short) Math.round(adjustSensitivity * sensitivity * deltaX * MOUSE_COEFFICIENT / targetViewWidth) :
                0;
        short moveY = (targetViewHeight > 0) ?
                (short) Math.round(adjustSensitivity * sensitivity * deltaY * MOUSE_COEFFICIENT / targetViewHeight) :
                0;
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseMove(moveX, moveY);
        }
    }
    /**
     * Clamps x into [0, target width], then scales both axes with integer division, so Math.round
     * receives an already truncated value: x 960 on a 1920-wide target gives 960*65535/1920 =
     * 32767.
     */
    public void sendMouseMoveAbsolute(int x, int y) {
        checkoutMaxSize();
        if (x < 0) {
            x = 0;
        }
        if (x >= targetViewWidth) {
            x = targetViewWidth;
        }

        short moveX = (targetViewWidth > 0) ?
                (short) Math.round(x * MOUSE_COEFFICIENT / targetViewWidth) :
                0;
        short moveY = (targetViewHeight > 0) ?
                (short) Math.round(y * MOUSE_COEFFICIENT / targetViewHeight) :
                0;
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseMoveAbsolute(moveX, moveY);
        }
    }

    /**
     * The target size is refreshed before x is clamped to it.
     */
    public void sendMouseDown(int x, int y) {
        checkoutMaxSize();
        if (x < 0) {
            x = 0;
        }
        if (x >= targetViewWidth) {
            x = targetViewWidth;
        }
        // Same integer scaling as sendMouseMoveAbsolute, sent together with the button chosen by
        // actionIndex.
        short moveX = (targetViewWidth > 0) ?
                (short) Math.round(x * MOUSE_COEFFICIENT / targetViewWidth) :
                0;
        short moveY = (targetViewHeight > 0) ?
                (short) Math.round(y * MOUSE_COEFFICIENT / targetViewHeight) :
                0;
        if (mGamePadInput != null) {
            mGamePadInput.sendMousePositionDown(getMouseButtonIndex(), moveX, moveY);
        }
    }

    /**
     * Press with no position; sendMouseClickUp reads actionIndex again, so changing it between the
     * two calls releases a different button.
     */
    public void sendMouseClickDown() {
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseButtonDown(getMouseButtonIndex());
        }
    }

    public void sendMouseClickUp() {
        if (mGamePadInput != null) {
            mGamePadInput.sendMouseButtonUp(getMouseButtonIndex());
        }
    }
    /**
     * Shares sendMouseDown's ordering: the target size is refreshed before x is clamped to it.
     */
    public void sendMouseUP(int x, int y) {
        checkoutMaxSize();
        if (x < 0) {
            x = 0;
        }
        if (x >= targetViewWidth) {
            x = targetViewWidth;
        }
        short moveX = (targetViewWidth > 0) ?
                (short) Math.round(x * MOUSE_COEFFICIENT / targetViewWidth) :
                0;
        short moveY = (targetViewHeight > 0) ?
                (short) Math.round(y * MOUSE_COEFFICIENT / targetViewHeight) :
                0;
        if (mGamePadInput != null) {
            mGamePadInput.sendMousePositionUp(getMouseButtonIndex(), moveX, moveY);
        }
    }
}
