/*
 * Bridges a native audio decoder: callers run init, feed encoded bytes to decode, then destroy,
 * while native code hands decoded samples to onAudioSample, which forwards them to the last
 * registered AudioSink.
 */
package com.limelight.lightstream.jni;

import com.telderex.micro.audio.AudioSink;

public class ViuAudioDecoderJNI {

    private static final String TAG = "AudioDecoder";

    private static AudioSink sEvent = null;

    static {
        System.loadLibrary("viuaudiodecoder");
    }

    public static native void init();

    public static native void destroy();

    public static native void decode(byte[] data);

    /**
     * 解码器设置回调
     */
    public static void setAudioDecoderEvent(AudioSink event) {
        sEvent = event;
    }

    /**
     * jni回调
     */
    public static void onAudioSample(byte[] buf) {
        // Reading the field once means the null check and the submit use the same sink even if it
        // is replaced concurrently; samples arriving with no sink are dropped.
        AudioSink event = sEvent;
        if (event != null) {
            event.submit(buf);
        }
    }
}
