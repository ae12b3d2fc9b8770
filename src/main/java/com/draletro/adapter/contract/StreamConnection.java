/*
 * Declares the transport contract that the protocol adapters built by
 * StreamFactory.createStreamConnection implement. startStream takes server, token, video, audio,
 * key and timing settings and returns an int. Input goes out as compact byte and short fields, and
 * callbacks are registered as a patch listener plus a frame and audio decoder pair.
 */
package com.draletro.adapter.contract;

import com.telderex.micro.audio.AudioDecoder;
import com.telderex.micro.callback2.PatchCallback;
import com.telderex.micro.codec.FrameDecoder;

public interface StreamConnection {

    int startStream(
            String serverAddress,
            int serverPort,
            String accessToken,
            String streamSessionId,
            int width,
            int height,
            int frameRate,
            int bitrate,
            int channelCount,
            int sampleRate,
            int audioBitrate,
            boolean audioEnabled,
            boolean videoEnabled,
            int packetSize,
            int streamingFlags,
            byte[] remoteInputKey,
            byte[] remoteInputKeyId,
            int connectionTimeoutMs,
            int bitrateAdjustmentMs,
            long streamStartTimeMs,
            int clientFps,
            boolean disableHwDecoder,
            int colorSpace,
            String sessUrl,
            String publicKey,
            String streamId,
            int codecInitResult);

    void closeStream();

    void sendKeyEvent(byte action);

    void sendAxisEvent(byte behavior, byte type);

    /**
     * Touch coordinates are 16-bit shorts, while pressure and contact area take one byte each.
     */
    void sendTouchEvent(byte eventType, byte pointerId, byte pressure, byte contactAreaMajor, short x, short y);

    void sendMouseEvent(byte eventType, byte button, byte modifiers, short x, short y);

    void setStreamListener(PatchCallback listener);

    void setEventCallbacks(FrameDecoder frameDecoder, AudioDecoder audioDecoder);

    /**
     * Short form that carries only the button bits and the two triggers.
     */
    void sendGamepadState(short buttonFlags, byte leftTrigger, byte rightTrigger);

    void sendVibrateState(short value, short smallMotor, byte lowFreqMotor);

    /**
     * Full gamepad report with both sticks and the tilt axes, beyond what sendGamepadState
     * carries.
     */
    void sendGamepadStateFull(short buttonFlags, short leftStickX, short leftStickY, byte leftTrigger, byte rightTrigger, short rightStickX, short rightStickY, short tiltX, short tiltY);

    void setMuted(boolean mute);

    void sendData(byte[] data, int length);

    void pauseStream();

    void resumeStream();

    void releaseStream();

    void sendGameData(byte[] data);
}
