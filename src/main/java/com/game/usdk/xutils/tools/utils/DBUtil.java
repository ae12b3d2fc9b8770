/*
 * Each call opens the named private preferences file and reads or writes one key. Writes use
 * apply, so they return at once and reach disk in the background.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * Small key-value store on SharedPreferences; db is the preferences file name.
 */
public class DBUtil {

    public static void setLong(Context context, String db, String key, long value) {
        context.getSharedPreferences(db, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String db, String key) {
        return context.getSharedPreferences(db, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void setString(Context context, String db, String key, String value) {
        context.getSharedPreferences(db, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String db, String key) {
        // A missing key reads as "" here, and as 0 in getLong, so callers cannot tell it apart
        // from a stored empty or zero value.
        return context.getSharedPreferences(db, Context.MODE_PRIVATE).getString(key, "");
    }
}
