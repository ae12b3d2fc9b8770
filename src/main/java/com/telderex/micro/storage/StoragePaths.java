/*
 * Holds process-wide download and debug flags as mutable static fields. It also builds the games
 * folder path under the app's external cache directory.
 */
package com.telderex.micro.storage;

import android.content.Context;

public class StoragePaths {
    public static boolean playDebugEnabled = false;
    public static boolean apkDownloadEnabled = true;
    public static boolean resDownloadEnabled;

    public static String getGamesDirectory(Context context) {
        return context.getExternalCacheDir() + "/games";
    }

}
