/*
 * Lazily created singleton that writes one line per stage, with its name and duration in ms, to
 * VIULogger's water log at priority 3, the value of Log.DEBUG; nothing is stored or summed.
 */
package com.draletro.player.utils;

import com.draletro.core.common.log.VIULogger;

/**
 * Logs how long each stage of the stream connection took.
 */
public class StageRecorder {
    private static StageRecorder instance;

    public static synchronized StageRecorder getInstance() {
        if (instance == null) {
            instance = new StageRecorder();
        }
        return instance;
    }

    public void record(String stage, long durationMs) {
        VIULogger.water(3, "StageRecorder", "stage " + stage + " took " + durationMs + "ms");
    }
}
