/*
 * Static wrappers over two private SharedPreferences files, always opened through the application
 * context, so any context reaches the same file. Writes use apply(): they show in memory at once
 * and reach disk in the background, so a read right after a write in the same process sees the new
 * value.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value settings in the app's SharedPreferences; saved accounts have a file of
 * their own.
 */
public class ApplicationPrefUtils {

    private static final String PREF_NAME = "sq_h5_sdk_prefs";
    private static final String ACCOUNT_PREF_NAME = "sq_h5_sdk_accounts";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The account file is returned as is, so callers manage its keys themselves; the other methods
     * here never touch it.
     */
    public static SharedPreferences getAccountPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(ACCOUNT_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives an empty string, not null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        // As with the SharedPreferences getter, a key stored with another type makes this throw
        // ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
