/*
 * Loads each path as a native library in array order, skipping null entries and paths that are not
 * regular files. The outcome of each path is logged, and one failed load never stops the others.
 */
package com.draletro.core.helper;

import com.draletro.core.common.log.VIULogger;

import java.io.File;

/**
 * Loads the native libraries the host ships outside the APK, by their full paths.
 */
public class NativeLibraryHelper {
    private static final String TAG = "NativeLibraryHelper";

    public static void setLibraryPath(String[] paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                VIULogger.water(VIULogger.WARN, TAG, "no library at " + path);
                continue;
            }
            try {
                System.load(path);
                VIULogger.water(9, TAG, "loaded " + path);
            } catch (UnsatisfiedLinkError e) {
                VIULogger.water(VIULogger.ERROR, TAG, "load " + path + " failed: " + e.getMessage());
            }
        }
    }
}
