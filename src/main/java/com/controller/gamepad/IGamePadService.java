/*
 * Contract between the host screen and the pad: the host loads and displays the controller
 * configuration, then switches modes, alpha, mouse settings and keyboards through these calls, and
 * finishes with onDestroy.
 */
package com.controller.gamepad;

import android.content.res.Resources;

import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.listener.OnGamePadFinishListener;

import java.util.List;

/** The virtual gamepad as the game screen drives it: show / hide, modes, alpha, mouse, keyboards and edit. */
public interface IGamePadService {
    /**
     * Untyped hook keyed by a string; what the keys and the extra arguments of debug_set mean
     * rests with the implementation.
     */
    Object debug_get(String key);
    void debug_set(String key, Object value, Object arg2, Object arg3, Object arg4);
    ProvideVirtualControlEntity getCurrentVirtualType();
    int getMouseMode();
    int getMouseSensitivity();
    List<com.controller.input.virtualController.entity.ProvideVirtualControlEntity> getSupportMode();
    int getVirtualControlAlpha();
    void hideGamePad();
    void hideKeyboard();
    void hideTvKeyboard();
    boolean isDescShow();
    boolean isHideGamePad();
    boolean isKeyboardShowing();
    boolean isMouseEnable();
    void loadControllerInfoAndDisplay();
    void loadControllerInfoAndDisplay(OnGamePadFinishListener listener);
    void onDestroy();
    boolean setAutoMouseMode();
    void setMouseEnable(boolean enable);
    void setMouseMode(int mouseMode);
    void setMouseSensitivity(int mouseSensitivity);
    void setPluginPacketName(String packetName);
    void setResource(Resources resource, String packetName);
    void setVirtualControlAlpha(int alpha);
    void setVirtualControlType(ProvideVirtualControlEntity virtualControlType);
    void showGamePad();
    void showGamePad(OnGamePadFinishListener listener);
    void showInputText();
    void showKeyboard();
    void showNameDesc(boolean showNameDesc);
    void showTvKeyboard();
    void startEditHandleMode();
    void toggleDesc(boolean isDesc);
}
