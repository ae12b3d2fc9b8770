/*
 * Writes msg at DEBUG with the fixed tag "DebugLog" when the flag is on, and drops it otherwise.
 */
package com.draletro.core.common.log;

import com.draletro.core.common.CommonFlags;

/**
 * Debug lines, printed only while CommonFlags.debugEnabled is set.
 */
public class DebugLog {
    public static void log(String msg) {
        if (CommonFlags.debugEnabled) {
            VIULogger.water(VIULogger.DEBUG, "DebugLog", msg);
        }
    }
}
