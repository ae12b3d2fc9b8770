/*
 * Singleton that starts or stops the rateCollector held by the quality report's collector. start
 * leaves a collector that is already running alone, so repeated calls never restart it.
 */
package com.draletro.play.areaping;

import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.datareport.qualityReport.collection.RttCollector;

/**
 * Area ping on demand (debug switch): runs the dial-point round-trip measurement of the quality
 * report now, once the area is applied, or when the tool broadcast asks for it.
 */
public class AreaPing {
    private static AreaPing instance;

    /**
     * Whether area ping runs after the area is applied; areaPingState is the same switch.
     */
    public static class Config {
        /**
         * Static, so every Config instance, including areaPingState, shares this one flag.
         */
        public static boolean enabled;
    }

    public static final Config areaPingState = new Config();

    public static synchronized AreaPing getInstance() {
        if (instance == null) {
            instance = new AreaPing();
        }
        return instance;
    }

    public void start() {
        RttCollector collector = QualityReportManager.getInstance().getCollector().rateCollector;
        if (!collector.isRunning()) {
            collector.start();
        }
    }

    public void stop() {
        // Stops unconditionally, even if start never ran.
        QualityReportManager.getInstance().getCollector().rateCollector.stop();
    }
}
