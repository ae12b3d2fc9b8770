/*
 * Implements StreamConnection over a ConnectionPresenter, which is created on the first
 * startStream and reused afterwards. Each input call is turned into a byte packet by PacketCreator
 * and handed to the presenter through forward; it is dropped while no presenter exists. The stream
 * listener and the two decoders may be set before or after the presenter is created. They are
 * stored in fields and applied when the presenter is built, or applied at once if it already
 * exists.
 */
package com.draletro.adapter.websocket;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.websocket.impl.ConnectionPresenter;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.telderex.micro.audio.AudioDecoder;
import com.telderex.micro.callback2.PatchCallback;
import com.telderex.micro.codec.FrameDecoder;

/**
 * Adapter implementation backed by WebSocket connections
 */
public class WebSocketAdapter implements StreamConnection {
    /**
     * Kept so a listener set before startStream can be given to the presenter when it is built;
     * resumeStream clears it.
     */
    private PatchCallback mediaBridge;

    private ConnectionPresenter transport;

    /**
     * Stored together by setEventCallbacks; they are applied to a newly built presenter only when
     * renderSurface is non-null.
     */
    private FrameDecoder renderSurface;
    private AudioDecoder renderConfig;

    /**
     * Single path for all outgoing packets. Calls made while transport is null, before the first
     * startStream, are dropped without notice.
     */
    private void forward(byte[] data) {
        if (transport != null) {
            transport.sendAudioData(data);
        }
    }

    @Override
    public int startStream(final String host,
                           final int streamPort,
                           final String requestHost,
                           final String requestPort,
                           final int videoFormat,
                           final int optimalFrameRate,
                           final int negotiatedBitrateKbps,
                           final int screenWidth,
                           final int screenHeight,
                           final int controlPort,
                           final int audioPort,
                           final boolean playClipboard,
                           final boolean isHdr,
                           final int rtpPort,
                           final int negotiatedPacketSize,
                           final byte[] clientAesKey,
                           final byte[] audioAesIv,
                           final int enableAudio,
                           final int uploadAudio,
                           final long appId,
                           final int clientPlatform,
                           final boolean enableGamepad,
                           final int clientType,
                           final String os,
                           final String version,
                           final String model,
                           final int foregroundFlag) {
        // The presenter is built and started only once; a later startStream reuses it and only
        // calls startConnection again.
        if (null == transport) {
            transport = new ConnectionPresenter();
            // The hex AES key comes from the current auth session in DataCenter, not from the
            // clientAesKey argument.
            String aesKeyHex = DataCenter.getInstance().getAuthSession().aesKeyHex;
            transport.start(aesKeyHex);
            if (mediaBridge != null) {
                transport.setAudioListener(mediaBridge);
            }
            // renderConfig is passed along with renderSurface, even when renderConfig is null.
            if (renderSurface != null) {
                transport.setRenders(renderSurface, renderConfig);
            }
        }
        // Runs on every call, including the first, after the listener and renders have been
        // attached. The method returns 0 whatever the outcome.
        transport.startConnection();
        return 0;
    }

    @Override
    public void closeStream() {

    }


    /**
     * Each input method below maps to one PacketCreator builder and sends its bytes through
     * forward.
     */
    @Override
    public void sendKeyEvent(byte data) {
        forward(PacketCreator.createBitratePacket(data));
    }

    @Override
    public void sendAxisEvent(byte data, byte value) {
        forward(PacketCreator.createPairPacket(data, value));
    }

    @Override
    public void sendTouchEvent(byte type, byte pointerId, byte rotationOrPressure, byte actionOrSize, short x, short y) {
        forward(PacketCreator.createConfigPacket(type, pointerId, rotationOrPressure, actionOrSize, x, y));
    }

    @Override
    public void sendMouseEvent(byte type, byte buttons, byte controllerNumber, short x, short y) {
        forward(PacketCreator.createConfigPacketShort(type, buttons, controllerNumber, x, y));
    }

    /**
     * Works in either order relative to startStream: the listener is stored for a presenter built
     * later and pushed to one that already exists.
     */
    @Override
    public void setStreamListener(PatchCallback listener) {
        this.mediaBridge = listener;
        if (transport != null) {
            transport.setAudioListener(listener);
        }
    }

    @Override
    public void setEventCallbacks(FrameDecoder decoder, AudioDecoder track) {
        // Both values are kept so a presenter built later gets them too.
        this.renderSurface = decoder;
        this.renderConfig = track;
        if (transport != null) {
            transport.setRenders(decoder, track);
        }
    }

    @Override
    public void sendGamepadState(short buttonMask, byte leftTrigger, byte rightTrigger) {
        forward(PacketCreator.createHeaderPacket(buttonMask, leftTrigger, rightTrigger));
    }

    @Override
    public void sendVibrateState(short leftMotor, short rightMotor, byte controllerId) {
        forward(PacketCreator.createCodecPacket(leftMotor, rightMotor, controllerId));
    }

    @Override
    public void sendGamepadStateFull(short buttonMask, short leftTrigger, short rightTrigger, byte controllerId, byte extra,
                                     short lX, short lY, short rX, short rY) {
        forward(PacketCreator.createLayoutPacket(buttonMask, leftTrigger, rightTrigger, controllerId, extra, lX, lY, rX, rY));
    }

    @Override
    public void setMuted(boolean mute) {

    }

    /**
     * The whole array is forwarded as it is, without being wrapped by PacketCreator.
     */
    @Override
    public void sendData(byte[] data, int length) {
        forward(data);
    }

    /**
     * Stops the presenter but keeps the reference, so a later startStream reuses it instead of
     * building a new one.
     */
    @Override
    public void pauseStream() {
        if (transport != null) {
            transport.stop();
        }
    }

    /**
     * Clears the listener both here and on the presenter, so a later startStream does not reattach
     * the old one.
     */
    @Override
    public void resumeStream() {
        mediaBridge = null;
        if (transport != null) {
            transport.setAudioListener(null);
        }
    }

    /**
     * Has no effect before the first startStream.
     */
    @Override
    public void releaseStream() {
        if (transport != null) transport.stopConnection();
    }

    /**
     * Game data is wrapped by createRawPacket49 before it is forwarded.
     */
    @Override
    public void sendGameData(byte[] data) {
        forward(PacketCreator.createRawPacket49(data));
    }

}
