package com.draletro.lpestimate.suggest;

import com.draletro.lpestimate.SuggestEstimator;
import com.draletro.lpestimate.VideoLevel;
import com.draletro.lpestimate.codec.CodecEstimateResult;
import com.draletro.lpestimate.network.NetworkEstimateResult;
import com.draletro.lpestimate.util.Logger;

/**
 * Waits for both estimates and then suggests the best level that the decoder keeps up with (average
 * decode time within one frame interval) and that the measured download speed carries.
 */
public class SuggestEstimatorImpl implements SuggestEstimator {
    private static final String TAG = "SuggestEstimator";

    private NetworkEstimateResult networkResult;
    private CodecEstimateResult codecResult;
    private SuggestListener listener;

    /**
     * Stream bitrate each level needs, in KB/s (the unit of the measured speed): 10, 6, 5 and 3
     * Mbit/s.
     */
    static int requiredSpeed(VideoLevel level) {
        switch (level) {
            case P1080_60:
                return 1250;
            case P1080_30:
                return 750;
            case P720_60:
                return 625;
            default:
                return 375;
        }
    }

    /**
     * Clears the results of an earlier run.
     */
    public synchronized void start() {
        networkResult = null;
        codecResult = null;
    }

    public synchronized void setCodecResult(CodecEstimateResult result) {
        codecResult = result;
        suggestIfReady();
    }

    public synchronized void setNetWorkResult(NetworkEstimateResult result) {
        networkResult = result;
        suggestIfReady();
    }

    @Override
    public synchronized void setSuggestListener(SuggestListener listener) {
        this.listener = listener;
    }

    private void suggestIfReady() {
        if (networkResult == null || codecResult == null) {
            return;
        }
        VideoLevel level = suggest(networkResult, codecResult);
        Logger.log(TAG, "suggest: " + level + " for " + networkResult + ", " + codecResult);
        if (listener != null) {
            listener.onSuggest(level);
        }
    }

    /**
     * Levels are tried best first; null when none was tested or none fits.
     */
    public static VideoLevel suggest(NetworkEstimateResult network, CodecEstimateResult codec) {
        for (VideoLevel level : VideoLevel.values()) {
            for (CodecEstimateResult.Item item : codec.getModel()) {
                if (item.level == level
                        && item.decodeMs <= 1000 / level.fps
                        && network.getSpeed() >= requiredSpeed(level)) {
                    return level;
                }
            }
        }
        return null;
    }
}
