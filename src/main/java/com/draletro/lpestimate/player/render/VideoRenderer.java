package com.draletro.lpestimate.player.render;

import android.media.MediaFormat;
import android.view.Surface;

/**
 * Decodes test frames onto a surface and measures the decoder. H264Renderer and H265Renderer use
 * the player's names (prepare, submitDecodeUnit); MediaCodecRender keeps the older ones (configure,
 * submitFrame), and each pair forwards to the other.
 */
public interface VideoRenderer {

    void setSurface(Surface surface);

    void stop();

    default void prepare(MediaFormat format) {
        configure(format);
    }

    default void configure(MediaFormat format) {
        prepare(format);
    }

    default void submitDecodeUnit(byte[] data, int length, int type, int frameNumber, int flags) {
        submitFrame(data, length, type, frameNumber, flags);
    }

    default void submitFrame(byte[] data, int length, int type, int frameNumber, int flags) {
        submitDecodeUnit(data, length, type, frameNumber, flags);
    }

    /**
     * False once the renderer gave up on a stalled decoder.
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * Average decode time in ms; 0 for a renderer that does not measure it.
     */
    default int getDecodeTime() {
        return 0;
    }

    default int getFrameRate() {
        return 0;
    }

    default boolean isLowLatency() {
        return false;
    }

    default int getVideoWidth() {
        return 0;
    }

    default int getVideoHeight() {
        return 0;
    }
}
