package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.VideoLevel;

import java.util.Map;

/**
 * Codec test callbacks, delivered on the main thread.
 */
public interface CodecEstimateListener {

    /**
     * Average decode time in ms per tested level, in test order.
     */
    void onResult(Map<VideoLevel, Integer> result);

    /**
     * index is the clip being played (1-based) of total; percent is the share of clips done.
     */
    void onProgress(int index, int total, int percent, int fps, int delay);
}
