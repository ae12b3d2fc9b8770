package com.draletro.lpestimate.player.stream;

import android.media.MediaFormat;

/**
 * Receives what a stream reader parses: the format, each frame, and the end of the stream. The
 * readers call the short names, which forward to the player's names.
 */
public interface FrameSink {

    /**
     * format is null for raw NAL streams, whose parameter sets come in band.
     */
    void onFormatChanged(MediaFormat format);

    void submitDecodeUnit(byte[] data, int length, int type, int frameNumber, int flags);

    void onStreamStopped();

    default void onFormat(MediaFormat format) {
        onFormatChanged(format);
    }

    default void onFrame(byte[] data, int length, int type, int frameNumber, int flags) {
        submitDecodeUnit(data, length, type, frameNumber, flags);
    }

    default void onEnd() {
        onStreamStopped();
    }
}
