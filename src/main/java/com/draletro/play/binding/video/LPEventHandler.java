package com.draletro.play.binding.video;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.controller.keyboard.KeyboardInputController;
import com.draletro.core.input.TouchInput;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.input.capture.InputCaptureProvider;
import com.draletro.play.ui.InputCallbacks;
import com.draletro.player.PlayerManager;

/**
 * Routes the stream view's input: touches to the touch dispatcher (none outside mobile streams,
 * then touches are left to other views), keys and controller motion to the GamepadManager (other
 * keyboard keys to the stream with their PC key codes), and mouse motion, buttons and wheel to
 * the stream. A physical mouse is captured on first use.
 */
public class LPEventHandler implements View.OnTouchListener, View.OnGenericMotionListener, InputCallbacks {
    private final Context context;
    private TouchInput touchDispatcher;
    private InputCaptureProvider inputCaptureProvider;
    private boolean enabled = true;

    public LPEventHandler(Context context) {
        this.context = context;
    }

    public void setTouchDispatcher(TouchInput touchDispatcher) {
        this.touchDispatcher = touchDispatcher;
        if (touchDispatcher != null) {
            touchDispatcher.setEnabled(enabled);
        }
    }

    public void setInputCaptureProvider(InputCaptureProvider provider) {
        this.inputCaptureProvider = provider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (touchDispatcher != null) {
            touchDispatcher.setEnabled(enabled);
        }
        if (!enabled && inputCaptureProvider != null) {
            inputCaptureProvider.disableCapture();
        }
    }

    /**
     * Lets go of the mouse and forgets the controllers, so nothing stays held on the stream.
     */
    public void reset() {
        if (inputCaptureProvider != null) {
            inputCaptureProvider.disableCapture();
        }
        GamepadManager.getInstance().release();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled || touchDispatcher == null) {
            return false;
        }
        return touchDispatcher.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        int source = event.getSource();
        if ((source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            return GamepadManager.getInstance().handleMotionEvent(event);
        }
        if ((source & InputDevice.SOURCE_CLASS_POINTER) == 0
                && (source & InputDevice.SOURCE_MOUSE_RELATIVE) != InputDevice.SOURCE_MOUSE_RELATIVE) {
            return false;
        }
        PlayerManager.InputSender sender = PlayerManager.getInstance().getInputSender();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_SCROLL:
                float scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (scroll != 0) {
                    sender.sendCommand((byte) (scroll > 0 ? 1 : -1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if ((source & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE) {
                    sender.sendMouseMove((short) event.getX(), (short) event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_BUTTON_PRESS:
                sender.sendTrigger(mouseButton(event.getActionButton()));
                return true;
            case MotionEvent.ACTION_BUTTON_RELEASE:
                sender.sendKeyState(mouseButton(event.getActionButton()));
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                if ((source & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE && inputCaptureProvider != null) {
                    // A physical mouse is in use: capture it, its moves then come relative.
                    inputCaptureProvider.enableCapture();
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The stream's mouse button number: 1 left, 2 middle, 3 right.
     */
    private static byte mouseButton(int actionButton) {
        if (actionButton == MotionEvent.BUTTON_SECONDARY) {
            return 3;
        }
        if (actionButton == MotionEvent.BUTTON_TERTIARY) {
            return 2;
        }
        return 1;
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        return enabled && (GamepadManager.getInstance().onKeyDown(event) || sendKey(event, (byte) 3));
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        return enabled && (GamepadManager.getInstance().onKeyUp(event) || sendKey(event, (byte) 4));
    }

    /**
     * A keyboard key that the gamepad does not take goes to the stream as the PC keyboard sends
     * it: its key code and shift modifier (state 3 down, 4 up). Keys with no PC key are left alone.
     */
    private static boolean sendKey(KeyEvent event, byte state) {
        int[] key;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            key = new int[] {13, 0};
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            key = new int[] {8, 0};
        } else {
            key = KeyboardInputController.keyCodeOf((char) event.getUnicodeChar());
        }
        if (key == null) {
            return false;
        }
        PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) key[0], state, (byte) key[1]);
        return true;
    }
}
