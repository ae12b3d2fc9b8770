/*
 * Every call looks up the preferences again from the current YiKeApp.sContext through
 * SharePrefsUtil. The getters use fixed defaults ("" and false), except getLong, whose default the
 * caller passes.
 */
package com.telderex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.base.YiKeApp;
import com.telderex.micro.tools.SharePrefsUtil;

/**
 * SDK-wide key/value store on the shared "micro_app_prefs" file, reached through
 * {@link YiKeApp#sContext}. A missing string reads as "".
 */
public class SharedPrefs {

    private static SharedPreferences prefs() {
        Context context = YiKeApp.sContext;
        return SharePrefsUtil.getSharedPreferences(context);
    }

    public static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void set(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the value while the disk write may still be pending.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
