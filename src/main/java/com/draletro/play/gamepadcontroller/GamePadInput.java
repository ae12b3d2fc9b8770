/*
 * Forwards player input to the active stream connection, gating each send on the session's
 * input-disabled and input-locked flags. Every public send method first calls checkInputEnable,
 * which refreshes the shared disableInput field and may fire a one-time status callback, and
 * returns early when input is disabled. Otherwise it fetches the connection again, does nothing if
 * none exists, and passes the arguments to a connection method. The connection method and fixed
 * byte codes differ per call and do not always match the sending method's name.
 */
package com.draletro.play.gamepadcontroller;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.config.ErrorCode;

public class GamePadInput {
    /**
     * Rewritten by checkInputEnable before every send, so it reflects the session flags only as of
     * the latest call.
     */
    private boolean disableInput;

    /**
     * Not cached: each send asks StreamFactory again, so a replaced connection is picked up on the
     * next call.
     */
    private StreamConnection getLsConnection() {
        return StreamFactory.getStreamConnection();
    }

    /**
     * Synchronized so that two threads on the same instance cannot both see the pending flag and
     * dispatch twice. Clearing the flag after dispatch is what limits the report to one.
     */
    public synchronized void checkInputEnable() {
        disableInput = DataCenter.getInstance().getAuthSession().inputDisabled || DataCenter.getInstance().getAuthSession().isInputLocked();
        // While input is locked, the first input attempt is reported once to the app.
        if (DataCenter.getInstance().getAuthSession().isInputLocked() && DataCenter.getInstance().getAuthSession().isFirstKeyCallbackPending()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.STATUS_RECEIVE_FIRST_CMD, 0, 0, 0, "第一个键值回调");
            DataCenter.getInstance().getAuthSession().setFirstKeyCallbackPending(false);
        }
    }

    public void sendKeyboardInput(short key, byte state, byte modifiers) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendGamepadState(key, state, modifiers);
        }
    }

    /**
     * Relative and absolute moves both use sendVibrateState and differ only in the trailing byte,
     * 6 here and 8 below.
     */
    public void sendMouseMove(short deltaX, short deltaY) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendVibrateState(deltaX, deltaY, (byte) 6);
        }
    }

    public void sendMouseMoveAbsolute(short x, short y) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendVibrateState(x,y, (byte) 8);
        }
    }

    /**
     * Button down and up share sendAxisEvent and differ only in the leading byte, 7 and 8.
     */
    public void sendMouseButtonDown(byte buttonIndex) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendAxisEvent((byte) 7,buttonIndex);
        }
    }

    public void sendMouseButtonUp(byte buttonIndex) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendAxisEvent((byte) 8,buttonIndex);
        }
    }

    public void sendMouseScroll(byte scrollClicks) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendKeyEvent(scrollClicks);
        }
    }

    /**
     * Puts 0 and the CoreData controller index, cast to short, ahead of the caller's seven values.
     */
    public void sendControllerInput(short controllerNumber, byte flag, byte buttons, short leftTrigger, short rightTrigger, short leftStickX, short leftStickY) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendGamepadStateFull((short) 0, (short) DataCenter.getInstance().getCoreData().getControllerIndex(),controllerNumber,flag,buttons,leftTrigger,rightTrigger,leftStickX,leftStickY);
        }
    }

    /**
     * Sends the full buffer length; a null buffer throws NullPointerException once a connection
     * exists.
     */
    public void sendControlPacket(byte[] buffer) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendData(buffer,buffer.length);
        }
    }

    /**
     * Unlike the overload above, this one passes all nine values straight through, so the caller
     * supplies the controller id.
     */
    public void sendControllerInput(short controllerId, short orientationX, short orientationY, byte touchEventType, byte pointerCount, short x, short y, short w, short h) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendGamepadStateFull(controllerId,orientationX,orientationY,touchEventType,pointerCount,x,y,w,h);
        }
    }

    public void sendTouchEventAbsolute(byte eventType, byte pointerId, short x, short y) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendMouseEvent(eventType,pointerId,(byte)9,x,y);
        }
    }

    /**
     * Down and up send identical arguments apart from the third byte, which is 8 for down and 9
     * for up.
     */
    public void sendMousePositionDown(byte buttonIndex, short x, short y) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendTouchEvent((byte)1,buttonIndex,(byte)8,(byte)9,x,y);
        }
    }

    public void sendMousePositionUp(byte buttonIndex, short x, short y) {
        checkInputEnable();
        if (disableInput) return;
        if(null != getLsConnection()) {
            getLsConnection().sendTouchEvent((byte)1,buttonIndex,(byte)9,(byte)9,x,y);
        }
    }

}
