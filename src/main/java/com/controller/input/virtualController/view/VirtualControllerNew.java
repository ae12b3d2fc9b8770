/*
 * Owns the list of key views and mirrors it in the overlay RelativeLayout. addElement puts a key
 * in both, removeElements takes every key out of both, and show, hide and hideOrShowIdView only
 * change visibility. Layout loading and server responses are handed to the
 * VirtualControllerConfigLoader together with this object and the activity. The shared
 * ControllerInputContext is filled through getControllerInputContext and sent as one packet by
 * sendControllerInputContext; keyboard, mouse and scroll calls go straight to GamePadInput.
 */
package com.controller.input.virtualController.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.controller.listener.OnGamePadFinishListener;
import com.draletro.play.gamepadcontroller.GamePadInput;

import java.util.ArrayList;
import java.util.List;

/**
 * The virtual pad over the stream: holds its keys in the overlay layout, loads layouts through
 * the config loader and sends the pad's state through GamePadInput to the stream connection.
 */
public class VirtualControllerNew {
    private static final byte KEY_DOWN = 3;
    private static final byte KEY_UP = 4;

    /** The pad's state as the stream connection takes it: buttons, triggers and sticks. */
    public static class ControllerInputContext {
        /**
         * Only the low 16 bits reach the connection, because sendControllerInputContext casts the
         * value to short.
         */
        public int inputMap;
        public byte leftTrigger;
        public byte rightTrigger;
        public short leftStickX;
        public short leftStickY;
        public short rightStickX;
        public short rightStickY;
    }

    private final RelativeLayout relativeLayout;
    private final Activity activity;
    private final List<VirtualControllerElementNew> elements = new ArrayList<>();
    private final VirtualControllerConfigLoader loader = new VirtualControllerConfigLoader();
    /**
     * One instance serves the whole pad, so fields written by different callers accumulate until
     * the next send.
     */
    private final ControllerInputContext inputContext = new ControllerInputContext();
    private final GamePadInput gamePadInput = new GamePadInput();
    private OnVirtualClickListener onClickListener;
    private int alpha = 100;
    private int screenWidth;
    private int screenHeight;
    /** The mode of the layout shown. */
    public int mViewConfigName;

    public VirtualControllerNew(RelativeLayout relativeLayout, Activity activity) {
        this.relativeLayout = relativeLayout;
        this.activity = activity;
    }

    public void addElement(VirtualControllerElementNew element, int left, int top, int right, int bottom, int width, int height, int id) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Keys are placed by their left and top margins only; the params carry the width and
        // height.
        params.setMargins(left, top, 0, 0);
        element.setLayoutParams(params);
        // The id is boxed into the tag, which hideOrShowIdView compares against.
        element.setTag(id);
        // Appending keeps elements in insertion order, which findLastView relies on.
        elements.add(element);
        relativeLayout.addView(element);
    }

    public List<VirtualControllerElementNew> getElements() {
        return elements;
    }

    public void removeElements() {
        // Views leave the layout before the list is cleared, so no key stays on screen untracked.
        for (VirtualControllerElementNew element : elements) {
            relativeLayout.removeView(element);
        }
        elements.clear();
    }

    /** The key added last (the screen stick that a touch just spawned), or null. */
    public VirtualControllerElementNew findLastView() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    public void hideOrShowIdView(int id, boolean isHide) {
        for (VirtualControllerElementNew element : elements) {
            // Compares by value against the boxed tag. Every key sharing the id is switched, and
            // an unknown id changes nothing.
            if (Integer.valueOf(id).equals(element.getTag())) {
                element.setVisibility(isHide ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void show() {
        // show also reveals keys that hideOrShowIdView had hidden, while hide leaves the container
        // itself visible.
        relativeLayout.setVisibility(View.VISIBLE);
        for (VirtualControllerElementNew element : elements) {
            element.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        for (VirtualControllerElementNew element : elements) {
            element.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /** The keys' opacity in percent. */
    public void setVirtualControllerAlpha(int alpha) {
        this.alpha = alpha;
        // Each key is invalidated so that its next onDraw reads the new percentage.
        for (VirtualControllerElementNew element : elements) {
            element.invalidate();
        }
    }

    public int getVirtualControllerAlpha() {
        return alpha;
    }

    /** Shows the layout of the given mode (-1 local, -2 hidden). */
    public void setVirtualHandleMode(int mode) {
        // The current keys are removed first, so the new layout does not stack on the old one.
        removeElements();
        loader.createLayout(this, mode, activity);
    }

    public void handleGamePadRsp(String json, OnGamePadFinishListener listener) {
        loader.handleRsp(this, activity, json, listener);
    }

    public void getControllerInfo(String url, OnGamePadFinishListener listener) {
        loader.getControllerListAndSetDefault(this, activity, url, listener);
    }

    public void setOnClickListener(OnVirtualClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ControllerInputContext getControllerInputContext() {
        return inputContext;
    }

    public void sendControllerInputContext() {
        // All values are read at call time; for example, an inputMap of 0x10010 is sent as 0x0010.
        gamePadInput.sendControllerInput((short) inputContext.inputMap, inputContext.leftTrigger, inputContext.rightTrigger,
                inputContext.leftStickX, inputContext.leftStickY, inputContext.rightStickX, inputContext.rightStickY);
    }

    /** A mouse-mode key (100 left, 101 right, 102 middle) was clicked. */
    public void notifyMouseKeyClicked(int command) {
        if (onClickListener != null) {
            // action is always 0, and without a listener the click is dropped.
            onClickListener.onClicked(command, 0);
        }
    }

    public void sendKeyBoardInputContext(int cmd, boolean down) {
        // The command is narrowed to short and sent with no modifier.
        gamePadInput.sendKeyboardInput((short) cmd, down ? KEY_DOWN : KEY_UP, (byte) 0);
    }

    public void sendMouseInputContext(int cmd, boolean down) {
        if (down) {
            // cmd is narrowed to a byte, so only its low 8 bits identify the button.
            gamePadInput.sendMouseButtonDown((byte) cmd);
        } else {
            gamePadInput.sendMouseButtonUp((byte) cmd);
        }
    }

    public void sendMouseScroll(byte clicks) {
        gamePadInput.sendMouseScroll(clicks);
    }

    /** One key of the PC keyboard: pressed and released with its modifiers. */
    public void sendPCKeyboardPacket(byte keyCode, byte modifier) {
        // Masking keeps a high code positive: the byte 0xBA is -70, which would widen to 0xFFBA,
        // while keyCode & 0xFF gives 0x00BA. Down and up are sent back to back as one tap.
        gamePadInput.sendKeyboardInput((short) (keyCode & 0xFF), KEY_DOWN, modifier);
        gamePadInput.sendKeyboardInput((short) (keyCode & 0xFF), KEY_UP, modifier);
    }
}
