/*
 * Sends camera-uplink messages to VIULogger.water at INFO or ERROR, passing the caller's tag
 * unchanged.
 */
package com.draletro.core.capture;

import com.draletro.core.common.log.VIULogger;

/**
 * Log lines of the camera uplink.
 */
public class CaptureLogger {
    public static void info(String tag, String msg) {
        VIULogger.water(VIULogger.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        VIULogger.water(VIULogger.ERROR, tag, msg);
    }
}
