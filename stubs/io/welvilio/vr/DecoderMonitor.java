// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio.vr;

import android.os.Bundle;

import io.welvilio.VRtcContext;

/**
 * Watches one decoder: when BLOCK_INPUTS frames in a row go in without a picture coming out, it
 * reports EVENT_DECODER_BLOCK once (until the next output) with the counts in a Bundle.
 */
public class DecoderMonitor {
    static final int BLOCK_INPUTS = 60;

    private int width;
    private int height;
    private int inputsSinceOutput;
    private int keyFrames;
    private int outputs;
    private int errors;
    private int lastError;
    private boolean reported;

    public synchronized void initDecoder(int width, int height) {
        this.width = width;
        this.height = height;
        inputsSinceOutput = 0;
        keyFrames = 0;
        outputs = 0;
        errors = 0;
        lastError = 0;
        reported = false;
    }

    public void decodeInput(boolean keyFrame) {
        Bundle block = null;
        synchronized (this) {
            inputsSinceOutput++;
            if (keyFrame) {
                keyFrames++;
            }
            if (inputsSinceOutput >= BLOCK_INPUTS && !reported) {
                reported = true;
                block = describe();
            }
        }
        if (block != null) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODER_BLOCK, block);
        }
    }

    public synchronized void dequeueInputError(int code) {
        errors++;
        lastError = code;
    }

    public synchronized void outputRender() {
        outputs++;
        inputsSinceOutput = 0;
        reported = false;
    }

    public synchronized void release() {
        inputsSinceOutput = 0;
        reported = false;
    }

    private Bundle describe() {
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("inputsWithoutOutput", inputsSinceOutput);
        bundle.putInt("keyFrames", keyFrames);
        bundle.putInt("outputs", outputs);
        bundle.putInt("inputErrors", errors);
        bundle.putInt("lastInputError", lastError);
        return bundle;
    }
}
