/*
 * Sends messages to logcat at debug, info, warn and error levels under one fixed tag. The caller's
 * own tag is placed inside the message text instead.
 */
package com.draletro.lpestimate.util;

import android.util.Log;

/**
 * Log helper of the estimate module; every line goes to logcat under the tag "LPEstimate".
 */
public class Logger {
    private static final String TAG = "LPEstimate";

    private static String format(String tag, String msg) {
        // For example, tag HttpUtil and msg x give [HttpUtil] x.
        return "[" + tag + "] " + msg;
    }

    public static void log(String tag, String msg) {
        Log.d(TAG, format(tag, msg));
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, format(tag, msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, format(tag, msg));
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, format(tag, msg));
    }
}
