/*
 * Forwards SDK log lines to android.util.Log.println. Every public level method funnels into
 * print, which drops the line unless setDebug(true) was called and the level is at least
 * debugLevel. The printXxxLog methods are plain aliases for i, d, w and e with a tag.
 */
package com.gamesdk.baselibs.utils;

import android.util.Log;

/**
 * SDK log helper: prints through android.util.Log when debug is on and the level is at or above
 * the debug level (android.util.Log levels, VERBOSE=2 .. ERROR=6).
 */
public class Logger {

    public static final String TAG = "GameSDK";

    /**
     * Off by default, so nothing is printed until a host calls setDebug(true).
     */
    private static boolean debug = false;
    private static int debugLevel = Log.VERBOSE;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    private static void print(int level, String tag, String msg) {
        // Example: with debugLevel set to Log.WARN (5), d() at Log.DEBUG (3) is dropped while e()
        // at Log.ERROR (6) prints.
        if (!debug || level < debugLevel) {
            return;
        }
        // A null tag falls back to TAG, and a null msg prints as the text "null".
        Log.println(level, tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void printLog(String tag, String msg) {
        i(tag, msg);
    }

    public static void printDebugLog(String tag, String msg) {
        d(tag, msg);
    }

    public static void printWarningLog(String tag, String msg) {
        w(tag, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        e(tag, msg);
    }
}
