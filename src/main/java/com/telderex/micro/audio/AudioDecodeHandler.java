/*
 * Hands each type-1 message's byte[] payload to the native audio decoder and ignores every other
 * message type. The AudioSink passed to the constructor is only stored here.
 */
package com.telderex.micro.audio;

import android.os.Handler;
import android.os.Message;

import com.limelight.lightstream.jni.ViuAudioDecoderJNI;

public class AudioDecodeHandler implements Handler.Callback {

    public Handler handler;

    public AudioSink sink;

    public AudioDecodeHandler(AudioSink sink) {
        this.sink = sink;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                byte[] data = (byte[]) msg.obj;
                ViuAudioDecoderJNI.decode(data);
                break;
            default:
                break;
        }
        // Returning true tells the Handler the message is handled, so its own handleMessage is not
        // called.
        return true;
    }

}
