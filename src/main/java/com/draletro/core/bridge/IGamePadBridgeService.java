/*
 * Abstract callback surface with no default bodies, so an implementation must supply every method.
 * It answers state queries (game type, modes, playing, control allocation, zoom, full screen),
 * hands out the view, parent view, activity and context, and forwards text, keyboard and key-code
 * input. It also carries the logging, report and vibration calls.
 */
package com.draletro.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.draletro.play.api.LightPlayView;

/**
 * What the virtual gamepad (com.controller) asks of the play session: its view and activity,
 * session and input state, input forwarding, logging and vibration.
 */
public interface IGamePadBridgeService {
    String getGamePadUrl();

    int getGameType();

    boolean isJoinWatchMode();

    boolean isRelativeMode();

    boolean isFullLandScape();

    boolean isPlaying();

    boolean hasAllocateControl();

    boolean isSpecialInputMode();

    void sendInsertData(String insertData);

    void sendDismissData();

    void sendEnterData();

    void sendKeyboardHeight(int hight);

    void sendAndroidEventCode(int key);

    void debugLog(String tag, String log);

    void infoLog(String tag, String log);

    void warnWater(String tag, String log);

    void errorLog(String tag, String log);

    void reportWater(int code, int opt, boolean start, String executeId);

    void waterLog(String tag, String log);

    void serverWater(String tag, String log);

    void vibrateTimes(int duration);

    ViewGroup getParentView();

    LightPlayView getLpView();

    boolean isFullScreen();

    boolean isInZoom();

    Activity getActivity();

    int getGid();

    String getUUID();

    String getControllerRsp();

    /**
     * isExistInputDevices and setExistInputDevice form the only read/write pair; every other
     * method either queries or sends.
     */
    boolean isExistInputDevices();

    void setExistInputDevice(boolean v);

    boolean isPhone();

    Context getContext();

    boolean isGamePadEffectDevice();
}
