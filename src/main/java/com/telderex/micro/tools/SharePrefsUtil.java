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

    /**
     * All keys below live in one private file shared by every caller.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("micro_app_prefs", Context.MODE_PRIVATE);
    }

    public static String readValue(Context paramContext, String paramString) {
        SharedPreferences sharedPreferences = getSharedPreferences(paramContext);
        // A missing key reads as the empty string, never null.
        return sharedPreferences.getString(paramString, "");
    }

    public static void writeKeyValue(Context paramContext, String paramString1, String paramString2) {
        SharedPreferences sharedPreferences = getSharedPreferences(paramContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(paramString1, paramString2);
        // Asynchronous write; a read right after sees the new value from memory.
        editor.apply();
    }

    public static void clear(Context paramContext) {
        SharedPreferences sharedPreferences = getSharedPreferences(paramContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in the file, not just those listed above.
        editor.clear();
        editor.apply();
    }
}
