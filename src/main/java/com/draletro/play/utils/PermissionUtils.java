/*
 * Static helpers for runtime permissions that tolerate null input: a null context counts as
 * denied, a null activity or permission array makes a request do nothing, and isAllGranted treats
 * an empty result array as a refusal.
 */
package com.draletro.play.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; a null context counts as denied.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (context == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        // Checks against this process's own pid and uid, so it answers for the app itself, not for
        // a calling process.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * True when every result is granted; an empty or null array is not.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the activity for the permissions; the answer arrives in its onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null) {
            return;
        }
        // Below API 23 (M) nothing is requested and no result ever reaches
        // onRequestPermissionsResult from this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
