/*
 * Implements IGamePadService by forwarding calls to one GamePadManager created with the service,
 * so all gamepad state lives in that manager. Most methods check the manager for null and fall
 * back to a neutral result: null for objects, false for flags, 70 for alpha, or nothing for void
 * calls. The mouse-mode and sensitivity getters call the manager without that check, and
 * setAutoMouseMode never reaches the manager. Both showGamePad overloads lead to
 * loadControllerInfoAndDisplay, so showing and loading share one path.
 */
package com.controller.gamepad;

import android.content.res.Resources;

import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.listener.OnGamePadFinishListener;
import com.controller.manager.GamePadManager;

import java.util.List;

public class GamePadServiceImpl implements IGamePadService{
    /**
     * Set by the field initializer and never reassigned in this class, so it is the only state the
     * service keeps.
     */
    private GamePadManager mGamePadManager = new GamePadManager();

    /**
     * The key goes to the manager unchanged. Null comes back when there is no manager.
     */
    @Override
    public Object debug_get(String key) {

        if (mGamePadManager != null) {
            return mGamePadManager.debug_get(key);
        }
        return null;
    }

    @Override
    public void debug_set(String key, Object value, Object arg2, Object arg3, Object arg4) {
        if (mGamePadManager != null) {
            mGamePadManager.debug_set(key, value, arg2, arg3, arg4);
        }
    }

    @Override
    public ProvideVirtualControlEntity getCurrentVirtualType() {
        if (mGamePadManager != null) {
            return mGamePadManager.getCurrentVirtualType();
        }
        return null;
    }

    @Override
    public int getMouseMode() {
        // Unlike the neighbouring getters, this calls the manager with no null check.
        return mGamePadManager.getMouseMode();
    }

    @Override
    public int getMouseSensitivity() {
        // Also unguarded, like getMouseMode.
        return mGamePadManager.getMouseSensitivity();
    }

    @Override
    public List<com.controller.input.virtualController.entity.ProvideVirtualControlEntity> getSupportMode() {
        if (mGamePadManager != null) {
            return mGamePadManager.getSupportMode();
        }
        return null;
    }

    @Override
    public int getVirtualControlAlpha() {
        if (mGamePadManager != null) {
            return mGamePadManager.getVirtualControlAlpha();
        }
        // Fallback alpha used only when there is no manager.
        return 70;
    }

    @Override
    public void hideGamePad() {
        if (mGamePadManager != null) {
            mGamePadManager.hideGamePad();
        }
    }

    @Override
    public void hideKeyboard() {
        if (mGamePadManager != null) {
            mGamePadManager.hideKeyboard();
        }
    }


    @Override
    public void hideTvKeyboard() {
        if (mGamePadManager != null) {
            mGamePadManager.hideTvKeyboard();
        }
    }

    @Override
    public boolean isDescShow() {
        // Reports false when there is no manager, as do isHideGamePad, isKeyboardShowing and
        // isMouseEnable.
        return mGamePadManager == null ? false : mGamePadManager.isDescShow();
    }

    @Override
    public boolean isHideGamePad() {
        if (mGamePadManager != null) {
            return mGamePadManager.isHideGamePad();
        }
        return false;
    }


    @Override
    public boolean isKeyboardShowing() {
        return mGamePadManager != null ? mGamePadManager.isKeyboardShowing() : false;
    }

    @Override
    public boolean isMouseEnable() {
        if (mGamePadManager != null) {
            return mGamePadManager.isMouseEnable();
        }
        return false;
    }

    @Override
    public void loadControllerInfoAndDisplay() {
        // The no-argument form passes a null listener to the overload below.
        loadControllerInfoAndDisplay(null);
    }

    @Override
    public void loadControllerInfoAndDisplay(OnGamePadFinishListener listener) {
        if (mGamePadManager != null) {
            mGamePadManager.loadControllerInfoAndDisplay(listener);
        }
    }

    /**
     * Forwards teardown to the manager but leaves the field set, so later calls still reach the
     * same manager.
     */
    @Override
    public void onDestroy() {
        if (mGamePadManager != null) {
            mGamePadManager.onDestroy();
        }
    }

    /**
     * Does not involve the manager: it always reports false and changes no state.
     */
    @Override
    public boolean setAutoMouseMode() {
        return false;
    }

    @Override
    public void setMouseEnable(boolean enable) {
        if (mGamePadManager != null) {
            mGamePadManager.setMouseEnable(enable);
        }
    }

    @Override
    public void setMouseMode(int mouseMode) {
        if (mGamePadManager != null) {
            mGamePadManager.setMouseMode(mouseMode);
        }
    }

    @Override
    public void setMouseSensitivity(int mouseSensitivity) {
        if (mGamePadManager != null) {
            mGamePadManager.setMouseSensitivity(mouseSensitivity);
        }
    }

    @Override
    public void setPluginPacketName(String packetName) {
        if (mGamePadManager != null) {
            mGamePadManager.setPluginPacketName(packetName);
        }
    }

    @Override
    public void setResource(Resources resource, String packetName) {
        if (mGamePadManager != null) {
            mGamePadManager.setResource(resource, packetName);
        }
    }

    @Override
    public void setVirtualControlAlpha(int alpha) {
        if (mGamePadManager != null) {
            mGamePadManager.setVirtualControlAlpha(alpha);
        }
    }

    @Override
    public void setVirtualControlType(ProvideVirtualControlEntity virtualControlType) {
        if (mGamePadManager != null) {
            mGamePadManager.setVirtualControlType(virtualControlType);
        }
    }

    @Override
    public void showGamePad() {
        // Showing is the same operation as loading controller info and displaying it.
        loadControllerInfoAndDisplay();
    }

    @Override
    public void showGamePad(OnGamePadFinishListener listener) {
        // The listener is handed to the manager unchanged, so its callback timing is whatever the
        // manager's load uses.
        loadControllerInfoAndDisplay(listener);
    }

    @Override
    public void showInputText() {
        if (mGamePadManager != null) {
            mGamePadManager.showInputText();
        }
    }


    @Override
    public void showKeyboard() {
        if (mGamePadManager != null) {
            mGamePadManager.showKeyboard();
        }
    }

    @Override
    public void showNameDesc(boolean showNameDesc) {
        if (mGamePadManager != null) {
            mGamePadManager.showNameDesc(showNameDesc);
        }
    }

    @Override
    public void showTvKeyboard() {
        if (mGamePadManager != null) {
            mGamePadManager.showTvKeyboard();
        }
    }

    @Override
    public void startEditHandleMode() {
        if (mGamePadManager != null) {
            mGamePadManager.startEditHandleMode();
        }
    }

    @Override
    public void toggleDesc(boolean isDesc) {
        if (mGamePadManager != null) {
            mGamePadManager.toggleDesc(isDesc);
        }
    }
}
