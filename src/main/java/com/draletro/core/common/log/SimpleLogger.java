/*
 * Writes each message at INFO under the fixed tag "SimpleLogger".
 */
package com.draletro.core.common.log;

/**
 * Plain one-line log into the water log.
 */
public class SimpleLogger {
    public static void log(String msg) {
        VIULogger.water(VIULogger.INFO, "SimpleLogger", msg);
    }
}
