/*
 * Base class for real-time streaming connections. A subclass supplies the session through
 * createSession, and this class starts, pauses and stops that session, while all input and data go
 * straight to the shared ControlSender. The session is created lazily on the first startStream and
 * kept until pauseStream releases it, so a later startStream builds a fresh one. The same
 * PlayStatListener is given to every session and carries the stream listener set from outside.
 */
package com.draletro.adapter.xrtc.base;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.xrtc.base.datachannel.ControlSender;
import com.draletro.adapter.xrtc.base.event.PlayStatListener;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.telderex.micro.audio.AudioDecoder;
import com.telderex.micro.callback2.PatchCallback;
import com.telderex.micro.codec.FrameDecoder;

public abstract class VRTCConnection implements StreamConnection {

    /**
     * Shared by every session this object creates, so setStreamListener works whether or not a
     * session exists yet.
     */
    private PlayStatListener eventHandler = new PlayStatListener();
    private StreamAdapter rtcSession;


    @Override
    public int startStream(String appId, int timeoutMs, String transportType, String roomId,
                           int port, int keepAliveMs, int bitRate, int frameRate, int width, int height,
                           int audioBitrate, boolean enableAudio, boolean enableVideo, int samplingRate, int channelCount,
                           byte[] latency, byte[] busId, int activity, int tag,
                           long socketTimeoutMs, int maxRetry, boolean hasTimeWindow, int baseUid, String sessionId, String token,
                           String cmdChannel, int userId) {
        VIULogger.water( 3, "VRTCConnection", "startConnection");
        // None of the stream parameters are used. A new session starts paused when the app is in
        // the background and resumed otherwise, while an existing one is simply started again.
        // Always returns 0.
        if (rtcSession == null) {
            rtcSession = createSession(eventHandler);
            if (DataCenter.getInstance().getUserState().isInBackground()) {
                rtcSession.pause();
            } else {
                rtcSession.resume();
            }
        }
        rtcSession.start();
        return 0;
    }


    /**
     * Called once per session lifetime, with this connection's event handler as the session's
     * listener.
     */
    public abstract StreamAdapter createSession(RtcEventListener eventHandler);


    @Override
    public void closeStream() {

    }

    @Override
    public void sendKeyEvent(byte state) {
        // Each input method passes its arguments unchanged to the one ControlSender method it
        // calls.
        ControlSender.getInstance().sendMouseScroll(state);
    }

    @Override
    public void sendAxisEvent(byte androidKey, byte state) {
        ControlSender.getInstance().sendMouseButtonEvent(androidKey, state);
    }


    @Override
    public void sendTouchEvent(byte type, byte count, byte index, byte coord, short posX, short posY) {
        ControlSender.getInstance().sendMousePositionUp(type, count, index, coord, posX, posY);
    }

    @Override
    public void sendMouseEvent(byte type, byte id, byte coord, short posX, short posY) {
        ControlSender.getInstance().sendTouchEvent(type, id, coord, posX, posY);
    }

    @Override
    public void setStreamListener(PatchCallback listener) {
        eventHandler.setListener(listener);
    }

    @Override
    public void setEventCallbacks(FrameDecoder videoRender, AudioDecoder audioRender) {

    }

    @Override
    public void sendGamepadState(short deviceId, byte packetCount, byte mask) {
        ControlSender.getInstance().sendKeyboardInput(deviceId, packetCount, mask);
    }

    @Override
    public void sendVibrateState(short duration, short strength, byte addr) {
        ControlSender.getInstance().sendMouseMove(duration, strength, addr);
    }

    @Override
    public void sendGamepadStateFull(short deviceId, short packetCount, short buttons, byte leftRumble, byte rightRumble, short leftTrigger, short rightTrigger, short leftX, short leftY) {
        ControlSender.getInstance().sendMultiControllerInput(deviceId, packetCount, buttons, leftRumble, rightRumble, leftTrigger, rightTrigger, leftX, leftY);
    }


    @Override
    public void setMuted(final boolean muted) {
        if(rtcSession != null) {
            // Ignored while no session exists, so a mute state set before startStream is not
            // applied.
            rtcSession.setMuted(muted);
        }

    }

    @Override
    public void sendData(byte[] data, int flag) {
        ControlSender.getInstance().sendCommonData(data, flag);
    }

    @Override
    public void sendGameData(byte[] data) {
        ControlSender.getInstance().sendGameData(data);
    }

    @Override
    public void pauseStream() {
        // Releases the session and clears the field, unlike releaseStream, which only stops the
        // session and keeps it.
        VIULogger.water( 3, "VRTCConnection", "unInit..");
        if(rtcSession != null) {
            rtcSession.release();
            rtcSession = null;
        }

    }

    @Override
    public void resumeStream() {
        // Only detaches the stream listener; the session itself is not touched.
        eventHandler.setListener(null);
    }

    @Override
    public void releaseStream() {
        VIULogger.water( 3, "VRTCConnection", "stopConnection");
        if(rtcSession != null) {
            rtcSession.stop();
        }

    }

    /**
     * May return null before startStream or after pauseStream; the player presenter checks for
     * that.
     */
    public StreamAdapter getSession() {
        return rtcSession;
    }

}
