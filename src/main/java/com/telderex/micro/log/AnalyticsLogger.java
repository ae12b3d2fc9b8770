/*
 * Prints tag and message under one fixed log tag, and only while the static debugMode flag is on.
 */
package com.telderex.micro.log;

import android.util.Log;

/**
 * Log of the analytics code, written only in debug mode.
 */
public class AnalyticsLogger {
    public static boolean debugMode = false;

    public static void log(String tag, String msg) {
        if (debugMode) {
            Log.d("YIKE_ANALYTICS", tag + ": " + msg);
        }
    }
}
