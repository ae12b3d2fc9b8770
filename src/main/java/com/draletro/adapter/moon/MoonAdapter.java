/*
 * Implements StreamConnection by handing each call to the static MoonBridge methods. Connection
 * start, interrupt and stop are queued on one single-thread executor shared by all instances, so
 * they run one at a time in the order they were submitted. Input, data, pause and resume calls go
 * to MoonBridge directly on the caller's thread. The listener given to setStreamListener is kept
 * so the start task can hand it the value returned by MoonBridge.startConnection.
 */
package com.draletro.adapter.moon;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.core.datacenter.DataCenter;
import com.limelight.lightstream.jni.MoonBridge;
import com.telderex.micro.audio.AudioDecoder;
import com.telderex.micro.callback2.PatchCallback;
import com.telderex.micro.codec.FrameDecoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter implementation wrapping Moon-specific backend (MoonBridge)
 */
public class MoonAdapter implements StreamConnection {

    /**
     * Static, so every MoonAdapter shares one worker thread; it is created by the first
     * constructor call and kept afterwards.
     */
    private static ExecutorService executor; // 单线程
    /**
     * Set by setStreamListener and read on the executor thread after startConnection returns; it
     * may still be null at that point.
     */
    private PatchCallback bridgeListener;

    public MoonAdapter() {
        // Only the first instance creates the executor; later instances reuse it.
        if (MoonAdapter.executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Returns 0 at once without waiting for the connection. The actual result of
     * MoonBridge.startConnection is delivered later to the listener through setVolume, and is
     * dropped if no listener is set by then.
     */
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
        Runnable connectionRunnable = new Runnable() {
            @Override
            public void run() {
                // The core data flag selects 256 or 1, which is passed as the strategy argument.
                // It is read when the task runs, not when startStream is called.
                final int strategy = DataCenter.getInstance().getCoreData().strategyEnabled ? 256 : 1;
                final int ret = MoonBridge.startConnection(host,
                        streamPort, requestHost, requestPort,
                        videoFormat,
                        optimalFrameRate,
                        negotiatedBitrateKbps,
                        screenWidth,
                        screenHeight,
                        controlPort,
                        audioPort,
                        playClipboard,
                        isHdr, 
                        rtpPort,
                        negotiatedPacketSize,
                        clientAesKey,
                        audioAesIv,
                        enableAudio,
                        uploadAudio,
                        appId,
                        clientPlatform,
                        strategy,
                        clientType,
                        os, version, model, foregroundFlag);
                // The listener is looked up on the worker thread, so a listener set after
                // startStream but before startConnection returns still receives the result.
                if (getBridgeListener(MoonAdapter.this) != null) {
                    getBridgeListener(MoonAdapter.this).setVolume(ret);
                }
            }
        };

        // Queued behind any earlier start, close or release task.
        executor.execute(connectionRunnable);
        return 0;
    }

    /**
     * Queued on the shared executor, so an interrupt requested right after startStream runs only
     * once the pending startConnection call has returned.
     */
    @Override
    public void closeStream() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MoonBridge.interruptConnection();
            }
        });
    }

    /**
     * The input methods below forward their arguments unchanged to the MoonBridge method named in
     * each body. They run on the caller's thread, outside the executor.
     */
    @Override
    public void sendKeyEvent(byte data) {
        MoonBridge.sendMouseScroll(data);
    }

    @Override
    public void sendAxisEvent(byte data, byte value) {
        MoonBridge.sendMouseButton(data, value);
    }

    @Override
    public void sendTouchEvent(byte type, byte pointerId, byte rotationOrPressure, byte actionOrSize, short x, short y) {
        MoonBridge.sendMousePosition(type, pointerId, rotationOrPressure, actionOrSize, x, y);
    }

    @Override
    public void sendMouseEvent(byte type, byte buttons, byte controllerNumber, short x, short y) {
        MoonBridge.sendTouchEvent(type, buttons, controllerNumber, x, y);
    }

    /**
     * Keeps the listener for the start task and also registers it with MoonBridge right away.
     */
    @Override
    public void setStreamListener(PatchCallback listener) {
        this.bridgeListener = listener;
        MoonBridge.setupBridge(listener);
    }

    @Override
    public void setEventCallbacks(FrameDecoder decoder, AudioDecoder track) {
        MoonBridge.setRenders(decoder, track);
    }

    @Override
    public void sendGamepadState(short buttonMask, byte leftTrigger, byte rightTrigger) {
        MoonBridge.sendKeyboardInput(buttonMask, leftTrigger, rightTrigger);
    }

    @Override
    public void sendVibrateState(short leftMotor, short rightMotor, byte controllerId) {
        MoonBridge.sendMouseMove(leftMotor, rightMotor, controllerId);
    }

    @Override
    public void sendGamepadStateFull(short buttonMask, short leftTrigger, short rightTrigger, byte controllerId, byte extra,
                                     short lX, short lY, short rX, short rY) {
        MoonBridge.sendMultiControllerInput(buttonMask, leftTrigger, rightTrigger, controllerId, extra, lX, lY, rX, rY);
    }

    @Override
    public void setMuted(boolean mute) {
        
    }

    @Override
    public void sendData(byte[] data, int length) {
        MoonBridge.sendCommonData(data, length);
    }

    /**
     * Calls MoonBridge.unInit directly on the caller's thread rather than through the executor.
     */
    @Override
    public void pauseStream() {
        MoonBridge.unInit();
    }

    /**
     * Calls MoonBridge.cleanupBridge directly without queuing it.
     */
    @Override
    public void resumeStream() {
        MoonBridge.cleanupBridge();
    }

    /**
     * Queued like closeStream, so stopConnection runs after any earlier start or interrupt task
     * has finished.
     */
    @Override
    public void releaseStream() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MoonBridge.stopConnection();
            }
        });
    }

    @Override
    public void sendGameData(byte[] data) {
        MoonBridge.sendGameData(data);
    }

    /**
     * Static accessor the anonymous start task uses to read the instance's listener.
     */
    public static PatchCallback getBridgeListener(MoonAdapter instance) {
        return instance.bridgeListener;
    }

}
