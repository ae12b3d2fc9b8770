package com.draletro.play.binding.video;

import android.media.MediaCodec;

import java.io.IOException;

/**
 * Creates a decoder once ahead of the stream, so the codec service has it loaded when the stream
 * starts; a decoder that cannot be created throws here instead.
 */
public class MediaCodecCreator {

    public static void preCreate(String codecName) throws IOException {
        MediaCodec codec = MediaCodec.createByCodecName(codecName);
        codec.release();
    }
}
