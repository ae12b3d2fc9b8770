/*
 * Turns Android touch events into pointer packets for the remote player. onTouchEvent sorts each
 * event by action, and the down, move and up helpers map screen pixels onto the range 0 to 65535
 * and pass a pointer byte, an action byte and both coordinates to the player's input sender.
 * Screen size comes from the display metrics at construction and can be replaced through
 * setCursor. touchEnabled starts false, so nothing is sent until setEnabled(true) is called. An
 * optional listener hears the first finger down and the last finger up.
 */
package com.draletro.play.mobile;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DebugConfig;
import com.draletro.core.input.TouchInput;
import com.draletro.player.PlayerManager;

/**
 * 手势监听
 */

public class MobileGameTouchDispatcher implements TouchInput {
    private TouchStateListener listener;
    private int screenWidth;
    private int screenHeight;
    private DebugConfig config;
    private boolean touchEnabled;
    private PlayerManager.InputSender inputSender;

    public MobileGameTouchDispatcher(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // The sender is fetched once here and reused for every later event.
        inputSender = PlayerManager.getInstance().getInputSender();

        config = DataCenter.getInstance().getDisplayState();
    }

    private static void logTouch(String content) {
        Log.d("MobileTouch", content);
    }

    /**
     * 设置屏幕尺寸
     *
     * @param widthPixels
     * @param heightPixels
     */
    @Override
    public void setCursor(int widthPixels, int heightPixels) {
        // All coordinates are scaled against these values, so with a width of 1080 an x of 540
        // lands near the middle of the range.
        this.screenHeight = heightPixels;
        this.screenWidth = widthPixels;
    }

    @Override
    public void setEnabled(boolean touchable) {
        VIULogger.water(Log.DEBUG, "MobileTouch", "setTouchable: " + touchable);
        this.touchEnabled = touchable;
    }

    private static byte toPointerByte(int id) {
        // Sets the high bit on the pointer id: id 0 becomes 0x80 and id 2 becomes 0x82.
        return (byte) (0x80 | (byte) id);
    }

    private short scaleX(float x) {
        // Example: width 1080 and x 540 give 540*65535/1080 = 32767.5, cut to 32767; x 1080 gives
        // 65535, which as a short is -1 and toUnsignedShort reads back as 65535.
        return (short) (x * 0xFFFF / screenWidth);
    }

    private short scaleY(float y) {
        return (short) (y * 0xFFFF / screenHeight);
    }

    /**
     * Values at or below min become min, and values at or above max become max: clamp(-5, 0, 1080)
     * gives 0 and clamp(1200, 0, 1080) gives 1080.
     */
    private static float clamp(float value, float min, float max) {
        if (value <= min)
            value = min;
        if (value >= max)
            return max;
        return value;
    }

    private void sendTouchDown(int pointerId, float x, float y) {
        if (!touchEnabled)
            return;

        // The hex and unsigned strings are built only when the debug config turns logging on, and
        // the flag is checked on every event.
        if (config.logEnabled) {
            logTouch("TouchDown: [pointerId = " + toHexString(new byte[]{toPointerByte(pointerId)}) + "], [x = " + toUnsignedShort(scaleX(x)) + "], [y = " + toUnsignedShort(scaleY(y)) + "]");
        }

        inputSender.sendGamepadAxes(toPointerByte(pointerId),
                (byte) 8,
                scaleX(x),
                scaleY(y));
    }

    private void sendTouchUp(int pointerId, float x, float y) {

        if (!touchEnabled) {
            return;
        }

        if (config.logEnabled) {
            logTouch("TouchUp: [pointerId = " + toHexString(new byte[]{toPointerByte(pointerId)}) + "], [x = " + toUnsignedShort(scaleX(x)) + "], [y = " + toUnsignedShort(scaleY(y)) + "]");
        }

        // Unlike a move, an up outside the screen is still sent, pulled onto the nearest edge so
        // that the release stays within the scaled range.
        x = clamp(x, 0, screenWidth);
        y = clamp(y, 0, screenHeight);

        inputSender.sendGamepadAxes(toPointerByte(pointerId),
                (byte) 9,
                scaleX(x),
                scaleY(y));
    }

    private void sendTouchMove(int pointerId, float x, float y) {

        if (!touchEnabled) {
            return;
        }

        // Moves that stray outside the screen are dropped, not clamped, so every move that is sent
        // lies inside the screen.
        if (!(x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight)) {
            return;
        }

        if (config.logEnabled) {
            logTouch("TouchMove: [pointerId = " + toHexString(new byte[]{toPointerByte(pointerId)}) + "], [x = " + toUnsignedShort(scaleX(x)) + "], [y = " + toUnsignedShort(scaleY(y)) + "]");
        }

        inputSender.sendGamepadAxes(toPointerByte(pointerId),
                (byte) 10,
                scaleX(x),
                scaleY(y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (config.logEnabled) {
            logTouch("onTouchEvent: " + event.toString());
        }

        switch (event.getActionMasked()) {

            // The first finger is always sent as pointer 0, and getX and getY give the coordinates
            // at index 0.
            case MotionEvent.ACTION_DOWN:
                sendTouchDown(0, event.getX(), event.getY());
                if (listener != null) {
                    listener.onPressed();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every active pointer, so each one is sent with its own id
                // and position.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    sendTouchMove(event.getPointerId(i), event.getX(i), event.getY(i));
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // getActionIndex points at the finger that just went down, and only that pointer
                // is sent.
                sendTouchDown(event.getPointerId(event.getActionIndex()),
                        event.getX(event.getActionIndex()),
                        event.getY(event.getActionIndex()));
                return true;

            case MotionEvent.ACTION_UP:
                // At ACTION_UP only one pointer is left, so index 0 is the one being released, and
                // the listener is told only after its up is sent.
                sendTouchUp(event.getPointerId(0), event.getX(), event.getY());
                if (listener != null) {
                    listener.onReleased();
                }
                return true;

            // A finger other than the last one lifted, so only that pointer gets an up and the
            // listener is not called.
            case MotionEvent.ACTION_POINTER_UP:
                sendTouchUp(event.getPointerId(event.getActionIndex()),
                        event.getX(event.getActionIndex()),
                        event.getY(event.getActionIndex()));
                return true;
        }

        // Any other action, such as cancel, sends nothing and is reported as not consumed.
        return false;
    }

    private static String toHexString(byte[] A) {

        StringBuilder buf = new StringBuilder();
        if (A != null) {
            for (int i = 0; i < A.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255. A single digit such as "5
                // " is padded to "05 ", and 0x82 gives "82 ".
                String hex = Integer.toHexString(A[i] & 0xFF);
                hex = hex + " ";
                if (hex.length() == 2) hex = '0' + hex;
                buf.append(hex);
            }
        }
        return buf.toString();
    }

    private static int toUnsignedShort(short i) {
        // Masking removes the sign extension, so a short of -1 prints as 65535.
        return (0xffff & (int) i);
    }

    /**
     * Called when the first finger touches down and when the last finger lifts.
     */
    public interface TouchStateListener {
        void onReleased();

        void onPressed();
    }
}
