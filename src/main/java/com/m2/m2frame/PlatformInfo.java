/*
 * Reads string settings from the app's manifest meta-data with a fallback default, and holds two
 * analytics ids as shared static fields that start empty.
 */
package com.m2.m2frame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's channel settings (PLATFORM_ID, CHANNEL_ID, TD_APP_ID, ...) from the manifest
 * meta-data, and the analytics ids once known.
 */
public class PlatformInfo {
    public static String distinctId = "";
    public static String tdDeviceId = "";

    public static String getInfoWithKey(String key, String def) {
        // Uses the game activity as context, so before AppActivity.onCreate or after its destroy
        // it returns def.
        return getInfoWithKey(AppActivity.getActivity(), key, def);
    }

    public static String getInfoWithKey(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Non-string meta-data, such as an integer, comes back as its String.valueOf text;
                // for example, 123 becomes "123".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }
}
