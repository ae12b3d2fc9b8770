/*
 * Reads and writes single values in any named private SharedPreferences file, opened through the
 * given context. Missing keys read as false or 0, and writes use apply(), so they return before
 * reaching disk.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

/**
 * Values kept in a named SharedPreferences file (file = the "db").
 */
public class DBUtil {

    public static void setBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        // A stored false and a missing key read the same.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setInteger(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInteger(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
