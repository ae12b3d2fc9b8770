/*
 * Singleton holding the mouse-mode flag and the cursor view. attachFloatLayout adds a small round
 * white mark centred on the given layout. switchToMouseMode and switchToTouchMode set the flag and
 * show or hide that mark. While the flag is on, onConfirmKey and scroll become input sender calls;
 * while it is off they do nothing. release removes the mark and clears the flag.
 */
package com.draletro.play.binding.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.draletro.player.PlayerManager;

/**
 * Mouse mode for controllers and TV remotes, switched on by the server's scene mode. While on,
 * a cursor mark shows on the stream's float layout, the controller's up/down scrolls the game's
 * wheel and the confirm key is the left mouse button.
 */
public class InputManager2 {
    /**
     * Button code 1, passed to both the press and the release call of the confirm key.
     */
    private static final byte LEFT_BUTTON = 1;
    private static InputManager2 instance;

    public enum ScrollDirection {
        zero,
        top,
        down,
    }

    private RelativeLayout floatLayout;
    private View cursorView;
    private boolean enabled;
    private int mouseLevel;

    public static synchronized InputManager2 getInstance() {
        if (instance == null) {
            instance = new InputManager2();
        }
        return instance;
    }

    public void attachFloatLayout(Context context, RelativeLayout layout) {
        floatLayout = layout;
        cursorView = new View(context);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(Color.WHITE);
        mark.setStroke(2, Color.BLACK);
        cursorView.setBackground(mark);
        // The size is 24 by 24 pixels, not dp, so the mark appears smaller on dense screens.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(24, 24);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(cursorView, params);
        // Matches the mark's visibility to the current mode, so attaching after a switch to mouse
        // mode still shows the mark.
        updateCursor();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The server's mouse level (speed step) comes with the switch.
     */
    public void switchToMouseMode(int level) {
        mouseLevel = level;
        enabled = true;
        updateCursor();
    }

    public void switchToTouchMode() {
        enabled = false;
        updateCursor();
    }


    public void onConfirmKey(boolean down) {
        if (!enabled) {
            return;
        }
        // A press sends sendTrigger and a release sends sendKeyState, both with the left button
        // code.
        if (down) {
            PlayerManager.getInstance().getInputSender().sendTrigger(LEFT_BUTTON);
        } else {
            PlayerManager.getInstance().getInputSender().sendKeyState(LEFT_BUTTON);
        }
    }

    public void scroll(ScrollDirection direction) {
        if (!enabled || direction == null || direction == ScrollDirection.zero) {
            return;
        }
        // top becomes +1 and down becomes -1 in the single byte passed to sendCommand.
        PlayerManager.getInstance().getInputSender().sendCommand((byte) (direction == ScrollDirection.top ? 1 : -1));
    }

    public void release() {
        enabled = false;
        if (floatLayout != null && cursorView != null) {
            floatLayout.removeView(cursorView);
        }
        // Both fields are cleared so a later updateCursor does nothing instead of touching a
        // removed view.
        floatLayout = null;
        cursorView = null;
    }

    private void updateCursor() {
        if (cursorView != null) {
            cursorView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
