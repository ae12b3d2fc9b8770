/*
 * Two static switches gate every call. debug turns logging off entirely, and debugLevel drops the
 * levels below it, while e ignores the level and logs whenever debug is on. All lines use one tag.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

/**
 * The SDK's log: lines at or above the debug level go to logcat while debug is on
 * (level 1 = d, 2 = i, 3 = w, 4 = e; level 0 logs everything).
 */
public class LoggerU {
    private static final String TAG = "GameUSDK";
    private static boolean debug = true;
    private static int debugLevel = 0;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static void d(String msg) {
        if (debug && debugLevel <= 1) {
            // String.valueOf logs a null message as "null" instead of passing null to Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debug && debugLevel <= 2) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (debug && debugLevel <= 3) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
