/*
 * Wraps the runtime permission calls added in API 23. Below that level every check passes and a
 * request does nothing, so no result callback follows a request there.
 */
package com.telderex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission helpers.
 */
public class YiKeActivityCompat {

    public static boolean checkPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /** True when there is at least one result and every one is granted. */
    public static boolean checkPermissionGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            // The platform delivers an empty result array when a request is cancelled, and that
            // counts as denied here.
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
