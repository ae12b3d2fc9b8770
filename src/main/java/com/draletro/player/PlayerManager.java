/*
 * PlayerManager is a lazily created singleton that owns the stream network (LsNetwork), the player
 * view adapter and the scan-code control link, and forwards lifecycle calls to them behind null
 * checks. App input goes through the inner InputSender. Most of its senders first refresh the
 * blocked flag from the DataCenter auth session. Every sender then checks that the stream is
 * connected and input is not blocked, and hands the event to the StreamConnection fetched from
 * StreamFactory. Controller input is also encoded as JSON and broadcast to app listeners. Most
 * view and network calls silently do nothing until initView has created gameStream and adapter.
 * Overlay enabled and visible state lives in DataCenter's network state rather than in this
 * object.
 */
package com.draletro.player;

import android.view.SurfaceView;

import com.draletro.adapter.contract.PlayerView;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.receiver.ReceiverDebugLog;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.binding.video.VideoDisplay;
import com.draletro.play.binding.video.VideoState;
import com.draletro.play.config.ErrorCode;
import com.draletro.play.preferences.PlayPreferences;
import com.draletro.player.network.LsNetwork;
import com.draletro.player.network.ScanCodeControlNetwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both display and state contracts, so initView can hand this same object to the
 * adapter in two argument positions.
 */
public class PlayerManager implements VideoDisplay, VideoState {
    /**
     * Created by getInstance and cleared by destroyInstance; hasInstance reads it without creating
     * one.
     */
    private static PlayerManager instance;
    private static String TAG = "PlayerControl";
    public LsNetwork gameStream;
    public ScanCodeControlNetwork motionHelper;
    public PlayerView adapter;
    /**
     * Created with the manager; as an inner class it reads this manager's gameStream and
     * inputBlocked directly.
     */
    public InputSender inputSender = new InputSender(); // 输入发送器
    /**
     * Written by updateGameState while holding the manager's lock, but read by isInputBlocked
     * without it.
     */
    private boolean inputBlocked;
    /**
     * Reused across calls: each dispatch overwrites the same eight keys, so the object never
     * grows.
     */
    private JSONObject gamepadJson = new JSONObject();

    /**
     * Static bridge to the given instance's private dispatch; a null instance throws
     * NullPointerException.
     */
    public static void sendGamepadData(PlayerManager instance, short activeGamepadMask,
                                       short buttonFlags, byte leftTrigger, byte rightTrigger,
                                       short leftStickX, short leftStickY, short rightStickX,
                                       short rightStickY) {
        instance.dispatchGamepadData(activeGamepadMask, buttonFlags, leftTrigger, rightTrigger,
                leftStickX, leftStickY, rightStickX, rightStickY);
    }

    /**
     * The first call creates the manager; later calls return that same object until
     * destroyInstance clears it.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            VIULogger.water(3, TAG, "API-> " + "createInstance");
            instance = new PlayerManager();
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Runs uninitialize before dropping the reference, so the next getInstance starts with no
     * network and no adapter.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.uninitialize();
            instance = null;
        }
    }

    /**
     * Network and adapter are each built only when absent. A second call with different settings
     * leaves an existing adapter and its playback untouched, so new settings take effect only
     * after the adapter has been cleared.
     */
    public void initView(PlayPreferences streamSettings) {
        VIULogger.water(4, TAG, "API-> " + "initView");
        if (gameStream == null) gameStream = new LsNetwork();
        if (adapter == null) {
            adapter = StreamFactory.createPlayerView();
            adapter.startPlayback(streamSettings, this, gameStream, this);
        }
    }

    /**
     * There is no null check, so initView must have run and no release may have cleared the
     * adapter. The reference is kept afterwards, which means a later initView will not build a new
     * adapter.
     */
    public void refreshView() {
        adapter.dispose();
    }


    /**
     * A listener set before initView is dropped, because there is no network to hold it yet.
     */
    public void setListener(LsNetwork.StreamListener listener) {
        if (gameStream != null) {
            gameStream.setListener(listener);
        }
    }

    public void stopNetwork() {
        if (gameStream != null) {
            gameStream.stop();
        }
    }

    public void sendRequest(String path, String params, OnResultCallBack callBack) {
        if (gameStream != null) {
            gameStream.sendCommand(path, params, callBack);
        }
    }

    /**
     * Pauses playback and drops both references but does not call gameStream.stop; releaseView and
     * stopNetwork do that. Releasing the factory comes last, after the adapter has been paused.
     */
    public void uninitialize() {
        VIULogger.water(4, TAG, "API-> " + "unInit");
        if (adapter != null) {
            adapter.pausePlayback();
            adapter = null;
        }

        if (gameStream != null) {
            gameStream = null;
        }
        StreamFactory.releaseFactory();
    }

    /**
     * The link object is created once, but connect is called on every call.
     */
    public void startSensor() {
        if (motionHelper == null) motionHelper = new ScanCodeControlNetwork();
        motionHelper.connect();
    }

    /**
     * Ends the scan-code control link that startSensor opened.
     */
    public void release() {
        if (motionHelper != null) {
            motionHelper.disconnect();
            motionHelper = null;
        }
    }

    @Override
    public void setVolume(float volume) {
        // The cast truncates the fraction, so 7.6f stores 7 and 0.9f stores 0.
        DataCenter.getInstance().getOrientationState().setVolume((int) volume);
    }

    /**
     * Synchronized so concurrent senders refresh the flag one at a time. Both checks reread the
     * session through DataCenter on every input event.
     */
    public synchronized void updateGameState() {
        // inputBlocked is true when input is force-blocked or blocked by the session, and while it
        // is true the InputSender drops all outgoing input.
        inputBlocked = DataCenter.getInstance().getAuthSession().forceBlockInput || DataCenter.getInstance().getAuthSession().isInputBlocked();
        // 首个按键回调只派发一次
        if (DataCenter.getInstance().getAuthSession().isInputBlocked() && DataCenter.getInstance().getAuthSession().isFirstKeyCallbackPending()) {
            // Fires only when the session itself blocks input; forceBlockInput alone does not
            // trigger it. Clearing the pending flag right after the dispatch keeps later calls
            // from firing again.
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.STATUS_RECEIVE_FIRST_CMD, 0, 0, 0, "第一个键值回调");
            DataCenter.getInstance().getAuthSession().setFirstKeyCallbackPending(false);
        }
    }

    /**
     * Stops the network but keeps the gameStream reference, so resumeNetwork can start it again.
     * The adapter is dropped, so the next initView builds a fresh one.
     */
    public void releaseView() {
        if (gameStream != null) {
            gameStream.stop();
        }
        if (adapter != null) {
            adapter.pausePlayback();
            adapter = null;
        }
    }

    /**
     * When mute is true, the overlay is switched off before reconnecting. The result is
     * reconnect's return value, or false when there is no network.
     */
    public boolean setAudioEnabled(boolean mute) {
        if (mute) {
            disableOverlay();
            DataCenter.getInstance().getNetworkState().setOverlayVisible(false);
        }

        if (gameStream != null) {
            return gameStream.reconnect(mute);
        }
        return false;
    }

    public InputSender getInputSender() {
        return inputSender;
    }

    /**
     * This and the next three methods are null-guarded pass-throughs whose network calls differ
     * from their names: pauseStream→stopLogic, pauseNetwork→resetFrameFlags,
     * suspendNetwork→quitLsGame, resumeNetwork→start.
     */
    public void pauseStream() {
        if (gameStream != null) {
            gameStream.stopLogic();
        }
    }

    public void pauseNetwork() {
        if (gameStream != null) {
            gameStream.resetFrameFlags();
        }
    }

    public void suspendNetwork() {
        if (gameStream != null) {
            gameStream.quitLsGame();
        }
    }

    public void resumeNetwork() {
        if (gameStream != null) {
            gameStream.start();
        }
    }

    /**
     * disableOverlay also reaches the adapter's resumeRendering, and enableOverlay reaches
     * pauseRendering, so overlay changes and these calls share the same adapter methods.
     */
    public void resumeVideo() {
        if (adapter != null) {
            adapter.resumeRendering();
        }
    }

    public void pauseRendering() {
        if (adapter != null) {
            adapter.pauseRendering();
        }
    }

    /**
     * The adapter's resumeRendering runs only on an enabled-to-disabled change. Visibility is cleared
     * on every call, even when the overlay was already disabled.
     */
    public void disableOverlay() {
        if (DataCenter.getInstance().getNetworkState().isOverlayEnabled()) {
            DataCenter.getInstance().getNetworkState().setOverlayEnabled(false);
            if (adapter != null) {
                adapter.resumeRendering();
            }
        }
        DataCenter.getInstance().getNetworkState().setOverlayVisible(false);
    }

    /**
     * pauseRendering runs only on a disabled-to-enabled change, so repeated calls do nothing.
     */
    public void enableOverlay() {
        if (!DataCenter.getInstance().getNetworkState().isOverlayEnabled()) {
            DataCenter.getInstance().getNetworkState().setOverlayEnabled(true);
            if (adapter != null) {
                adapter.pauseRendering();
            }
        }
    }

    // 设置 SurfaceView
    public void setSurfaceView(SurfaceView surface) {
        if (adapter != null) {
            adapter.attachSurface(surface);
        }
    }

    /**
     * Like setListener, this and the other two callback setters discard the callback when called
     * before initView.
     */
    public void setCallBack(BaseCallBack callBack) {
        if (gameStream != null) {
            gameStream.setBaseCallBack(callBack);
        }
    }

    public void setRestartCallBack(OnRestartGameCallBack callBack) {
        if (gameStream != null) {
            gameStream.setRestartGameCallBack(callBack);
        }
    }

    public void setScreenshotCallBack(OnScreenshotCallBack callBack) {
        if (gameStream != null) {
            gameStream.setScreenshotCallBack(callBack);
        }
    }


    /**
     * JSONObject.put widens short and byte to int, so a leftTrigger byte of -1 is stored as -1,
     * not 255. If a put throws, the stack trace is printed and the object, possibly half updated,
     * is still dispatched.
     */
    private void dispatchGamepadData(short activeGamepadMask, short buttonFlags, byte leftTrigger,
                                     byte rightTrigger, short leftStickX, short leftStickY,
                                     short rightStickX, short rightStickY) {

        if (gamepadJson == null) {
            gamepadJson = new JSONObject();
        }
        try {
            gamepadJson.put("activeGamepadMask", activeGamepadMask);
            gamepadJson.put("buttonFlags", buttonFlags);
            gamepadJson.put("leftTrigger", leftTrigger);
            gamepadJson.put("rightTrigger", rightTrigger);
            gamepadJson.put("leftStickX", leftStickX);
            gamepadJson.put("leftStickY", leftStickY);
            gamepadJson.put("rightStickX", rightStickX);
            gamepadJson.put("rightStickY", rightStickY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APPListenerHelper.getInstance().dispatchOnGamePadDataListener(gamepadJson.toString());
    }

    /**
     * Each sender reads the manager's current gameStream and refetches the connection, so events
     * sent before initView or after release are dropped without error.
     */
    public class InputSender {
        /**
         * Fetched on every event; a null result makes the caller skip the send.
         */
        private StreamConnection getSender() {
            return StreamFactory.getStreamConnection();
        }

        // 键盘事件：键码，状态
        public void sendKeyboardInput(short keyCode, byte keyState, byte modifiers) {
            updateGameState();
            // Only keyState 3 is logged as DOWN; every other value is logged as UP.
            ReceiverDebugLog.warnIfEnabled(getTag(), "sendKeyboardInput: " + keyCode + ",keyDirection:" + (keyState == 3 ? "DOWN" : "UP"));
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendGamepadState(keyCode, keyState, modifiers);
                }
            }
        }

        // 鼠标移动：x坐标，y坐标，鼠标事件
        public void sendMouseMove(short x, short y) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendVibrateState(x, y, (byte) 6); // 鼠标移动事件类型（6）
                }
            }
        }

        // 鼠标按钮：按钮状态，x坐标，y坐标...
        public void sendMouseButton(byte buttonCode, short x, short y) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    // Uses the same call shape as sendKeyAxes; the two differ only in the third
                    // fixed byte, 9 here and 8 there.
                    sender.sendTouchEvent(
                            (byte) 1,
                            buttonCode,
                            (byte) 9,
                            (byte) 9,
                            x,
                            y);
                }
            }
        }

        public void sendMouseWheel(short x, short y) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    // Shares sendVibrateState with sendMouseMove; only the last byte differs, 8
                    // here and 6 for a move.
                    sender.sendVibrateState(x, y, (byte) 8);
                }
            }
        }


        public void sendTrigger(byte glTriggerLeft) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    // sendTrigger and sendKeyState both go through sendAxisEvent and differ only
                    // in the first fixed byte, 7 here and 8 there.
                    sender.sendAxisEvent(
                            (byte) 7,
                            glTriggerLeft);
                }
            }
        }

        public void sendGamepadAxes(byte axisId3, byte axisId4, short axisId1, short axisId2) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    // Arguments are reordered: axisId3 and axisId4 come first, then a fixed 9,
                    // then axisId1 and axisId2.
                    sender.sendMouseEvent(axisId3, axisId4, (byte) 9, axisId1, axisId2);
                }
            }
        }

        public void sendKeyAxes(byte direction, short value1, short value2) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendTouchEvent(
                            (byte) 1,
                            direction,
                            (byte) 8,
                            (byte) 9,
                            value1,
                            value2);
                }
            }
        }

        public void sendKeyState(byte state) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendAxisEvent(
                            (byte) 8,
                            state);
                }
            }
        }

        public void sendCommand(byte f) {
            updateGameState();
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendKeyEvent(f);
                }
            }
        }

        /**
         * sendData and send are plain aliases for sendRawData and so skip the state refresh as
         * well.
         */
        public void sendData(byte[] data) {
            sendRawData(data);
        }

        public void send(byte[] data) {
            sendRawData(data);
        }

        /**
         * Nudges the mouse by (x, y), which tells the game the player is active.
         */
        public void sendActiveState(short x, short y) {
            // Routed through sendMouseMove, so it refreshes the blocked state and obeys the same
            // connection guard.
            sendMouseMove(x, y);
        }

        public void sendRawData(byte[] data) {
            // This path does not call updateGameState(), unlike most senders. The block check here
            // uses whatever inputBlocked was set by the last input that did refresh it.
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    // The whole array is sent; a null array throws here, but only once the guard
                    // has passed.
                    sender.sendData(data, data.length);
                }
            }
        }


        public void sendControllerInput(short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger,
                                        byte rightTrigger, short axisId1, short axisId2, short axisId3,
                                        short axisId4) {
            updateGameState();
            // The JSON broadcast runs before the connection and block check, so app listeners see
            // pad data even when nothing reaches the stream. controllerNumber is not part of that
            // JSON.
            sendGamepadData(
                    PlayerManager.this,
                    activeGamepadMask,
                    buttonFlags, leftTrigger,
                    rightTrigger, axisId1,
                    axisId2, axisId3,
                    axisId4);
            ReceiverDebugLog.warnIfEnabled(getTag(), "sendControllerInput: " + "controllerNumber" + controllerNumber + ",activeGamepadMask" + activeGamepadMask + ",buttonFlags" + buttonFlags + ".leftTrigger" + leftTrigger + ",rightTrigger" + rightTrigger + ",leftStickX" + axisId1 + ",leftStickY" + axisId2 + ",rightStickX" + axisId3 + ",rightStickY" + axisId4);
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendGamepadStateFull(
                            controllerNumber,
                            activeGamepadMask,
                            buttonFlags,
                            leftTrigger,
                            rightTrigger,
                            axisId1,
                            axisId2,
                            axisId3,
                            axisId4);
                }
            }
        }

        /**
         * Like sendRawData, this does not refresh inputBlocked, so it relies on the last refresh
         * made by another sender.
         */
        public void sendPacket(byte[] arr) {
            if (gameStream != null && gameStream.isConnected() && !isInputBlocked(PlayerManager.this)) {
                StreamConnection sender = getSender();
                if (sender != null) {
                    sender.sendGameData(arr);
                }
            }
        }
    }


    /**
     * Reads the flag without the lock that updateGameState holds while writing it; a null instance
     * throws NullPointerException.
     */
    public static boolean isInputBlocked(PlayerManager instance) {
        return instance.inputBlocked;
    }

    /**
     * Returns the same tag that is used for logging, so debug lines from InputSender match the
     * manager's own log tag.
     */
    public static String getTag() {
        return TAG;
    }

}
