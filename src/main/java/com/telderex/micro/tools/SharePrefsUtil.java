/*
 * Stores string values under fixed key names in one private SharedPreferences file named
 * micro_app_prefs, with read, write and clear helpers that each open that file from the given
 * context.
 */
package com.telderex.micro.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefsUtil {

    public static final String FLOW_ID = "flowId";
    public static final String UUID = "uuid";
    public static final String DOWNLOAD_STATE = "download_state";
    public static final String DOWNLOAD_PATH = "download_path";
    public static final String INSTALL_FINISHED = "install_finished";
    public static final String LAUNCH_COUNT = "launch_count";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("micro_app_prefs", Context.MODE_PRIVATE);
    }

    public static String readValue(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Absent keys read as an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    public static void writeKeyValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in the file, not only those named by the constants above.
        editor.clear();
        editor.apply();
    }
}
