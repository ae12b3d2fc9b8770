/*
 * Exposes the running session to the gamepad module through IGamePadBridgeService. Getters read
 * session and controller state from the DataCenter singleton, GameFlowManager, the play view
 * manager and the cloud config. The send methods turn input events into packets with PacketCreator
 * and push them at once through the PlayerManager input sender. The logging methods forward to
 * VIULogger.water with a fixed level number per method. The class keeps no state of its own beyond
 * the shared instance, so every result reflects the current contents of those singletons.
 */
package com.draletro.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.draletro.core.api.APIFactory;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.input.VibrationHelper;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.deviceInfo.DeviceInfoEntity;
import com.draletro.player.PlayerManager;

import java.util.List;

public class GamePadGamePadBridgeServiceImpl implements IGamePadBridgeService {
    private final static String TAG = "GamePadGamePadBridgeSer";
    /**
     * Lazily created shared instance; volatile so a thread that reads it sees a fully constructed
     * object.
     */
    private volatile static GamePadGamePadBridgeServiceImpl sIBrigeService;

    private GamePadGamePadBridgeServiceImpl() {
    }

    /**
     * Creates the instance on a call that finds the field still null, and returns the stored
     * instance after that.
     */
    public static GamePadGamePadBridgeServiceImpl getInstance() {
        if (sIBrigeService == null) {
            synchronized (GamePadGamePadBridgeServiceImpl.class) {
                sIBrigeService = new GamePadGamePadBridgeServiceImpl();
            }
        }
        return sIBrigeService;
    }

    @Override
    public String getGamePadUrl() {
        return DataCenter.getInstance().getCoreData().controllerGamePadUrl;
    }

    @Override
    public int getGameType() {
        return DataCenter.getInstance().getAuthSession().gameType;
    }

    @Override
    public boolean isJoinWatchMode() {
        return DataCenter.getInstance().getAuthSession().isWatchMode();
    }

    @Override
    public boolean isRelativeMode() {
        return DataCenter.getInstance().getAuthSession().relativeMode;
    }

    @Override
    public boolean isFullLandScape() {
        return DataCenter.getInstance().getAuthSession().fullLandScape;
    }

    @Override
    public boolean isPlaying() {
        return GameFlowManager.getInstance().isPlaying();
    }

    @Override
    public boolean hasAllocateControl() {
        // Only a positive allocated control id counts; for example an id of 0 gives false and an
        // id of 7 gives true.
        return DataCenter.getInstance().getCoreData().getAllocatedControlId() > 0;
    }

    @Override
    public boolean isSpecialInputMode() {
        return DataCenter.getInstance().getCoreData().specialMode;
    }

    @Override
    public void sendInsertData(String insertData) {
        // The text becomes bytes in the platform default charset, which is UTF-8 on Android,
        // before createRawPacket41 wraps it; a null insertData throws NullPointerException here.
        final byte[] dt = PacketCreator.createRawPacket41(insertData.getBytes());
        PlayerManager.getInstance().getInputSender().send(dt);
    }

    @Override
    public void sendDismissData() {
        // Each send method builds exactly one packet and hands it to the input sender on the
        // calling thread, with no queueing in this class.
        final byte[] dt = PacketCreator.createStatusQueryPacket();
        PlayerManager.getInstance().getInputSender().send(dt);
    }

    @Override
    public void sendEnterData() {
        // This differs from sendDismissData only in using createStatusQueryPacketAlt to build the
        // packet.
        final byte[] dt = PacketCreator.createStatusQueryPacketAlt();
        PlayerManager.getInstance().getInputSender().send(dt);
    }

    @Override
    public void sendKeyboardHeight(int hight) {
        // The height is passed unchanged as the single value of createShortPacket41, so callers
        // choose its units.
        final byte[] dt = PacketCreator.createShortPacket41(hight);
        PlayerManager.getInstance().getInputSender().send(dt);
    }

    @Override
    public void sendAndroidEventCode(int key) {
        final byte[] dt = PacketCreator.createShortPacket36(key);
        PlayerManager.getInstance().getInputSender().send(dt);
    }

    @Override
    public void debugLog(String tag, String log) {
        // The log methods differ only in the fixed level number passed to VIULogger.water with the
        // caller's tag and text.
        VIULogger.water(3, tag, log);
    }

    @Override
    public void infoLog(String tag, String log) {
        VIULogger.water(4, tag, log);
    }

    @Override
    public void warnWater(String tag, String log) {
        VIULogger.water(5, tag, log);
    }

    @Override
    public void errorLog(String tag, String log) {
        VIULogger.water(6, tag, log);
    }

    @Override
    public void reportWater(int code, int opt, boolean start, String executeId) {
        // Builds a ReportCode from code and executeId, with fixed 0 and false in the middle
        // arguments, and posts it as a simple report.
        ReportCode value = ReportCode.getEnum(code, 0, false, executeId);
        ReportEventQueue.getInstance().postSimpleReport(value);
    }

    @Override
    public void waterLog(String tag, String log) {
        VIULogger.water(9, tag, log);
    }

    @Override
    public void serverWater(String tag, String log) {
        VIULogger.water(8, tag, log);
    }

    @Override
    public void vibrateTimes(int duration) {
        // The duration is passed straight to VibrationHelper without any range check.
        VibrationHelper.getInstance().vibrate(duration);
    }

    @Override
    public ViewGroup getParentView() {
        // Returns the play view itself as the parent ViewGroup, which compiles because
        // LightPlayView is a ViewGroup. A missing view is logged at the error-method level and
        // null is returned, so callers must check for null.
        LightPlayView lpView = LightPlayViewManager.getInstance().getPlayView();
        if (lpView == null) {
            VIULogger.water(6, TAG, "getParentView lpView null");
            return null;
        }
        return lpView;
    }

    @Override
    public LightPlayView getLpView() {
        return LightPlayViewManager.getInstance().getPlayView();
    }

    @Override
    public boolean isFullScreen() {
        return APIFactory.createILightPlay().isFullScreen();
    }

    @Override
    public boolean isInZoom() {
        return LightPlayViewManager.getInstance().getPlayView().isInZoom();
    }

    @Override
    public Activity getActivity() {
        // Like getParentView, this logs and returns null when the manager holds no activity.
        Activity lpView = LightPlayViewManager.getInstance().getActivity();
        if (lpView == null) {
            VIULogger.water(6, TAG, "getActivity lpView null");
            return null;
        }
        return lpView;
    }

    @Override
    public int getGid() {
        return DataCenter.getInstance().getCoreData().getCloudGameId();
    }

    @Override
    public String getUUID() {
        return DataCenter.getInstance().getAuthSession().uuid;
    }

    @Override
    public String getControllerRsp() {
        return DataCenter.getInstance().getCoreData().getControllerRsp();
    }

    @Override
    public boolean isExistInputDevices() {
        // Reads and writes both go to the same user-state object held by DataCenter.
        return DataCenter.getInstance().getUserState().isExistInputDevices();
    }

    @Override
    public void setExistInputDevice(boolean v) {
        DataCenter.getInstance().getUserState().setExistInputDevices(v);
    }

    @Override
    public boolean isPhone() {
        return DataCenter.getInstance().getAuthSession().isPhone;
    }

    @Override
    public Context getContext() {
        return DataCenter.getInstance().getAuthSession().context;
    }

    @Override
    public boolean isGamePadEffectDevice() {
        // Missing cloud config at either level, with no body or no device list, means the device
        // is not treated as a gamepad-effect device.
        CloudJsonEntity.BodyBean bean = CloudConfigCenter.getInstance().getBody();
        if (bean == null) {
            return false;
        }
        List<String> deviceList = bean.getGamePadEffectDeviceList();
        if (deviceList == null) {
            return false;
        }
        DeviceInfoEntity infor = DeviceInfoCollector.getInstance().collectBasicDeviceInfo();
        // Match by brand-model-board-hardware (case-sensitive exact match)
        String model = infor.brand + "-" + infor.model + "-" + infor.board + "-" + infor.hardware;
        // Logs the built identity string so its exact form can be compared with the configured
        // entries.
        VIULogger.water(9, TAG, "REG INFO :" + model);

        // Linear scan: for example brand "b1", model "m2", board "bd" and hardware "hw" form
        // "b1-m2-bd-hw", which matches only an identical entry. An empty list falls through to
        // false.
        for (int i = 0; i < deviceList.size(); i++) {
            String deviceName = deviceList.get(i);
            if (model.equals(deviceName)) {
                return true;
            }
        }
        return false;

    }
}
