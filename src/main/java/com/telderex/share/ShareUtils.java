/*
 * Builds the path of a "share" folder under the external cache dir, or under the internal cache
 * dir when there is no external one; it only builds the path and never creates the folder.
 */
package com.telderex.share;

import android.content.Context;

import java.io.File;

/**
 * Where shared screenshots are written: a "share" folder in the app's external cache, or in its
 * cache when no external storage is mounted.
 */
public class ShareUtils {

    private ShareUtils() {
    }

    public static String getShareDirPath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, "share").getAbsolutePath();
    }
}
