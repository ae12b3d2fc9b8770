// Stand-in for the MobTech SDK core (push service not served): the app context and the privacy grant.
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {
    private static boolean policyGranted;

    public interface PolicyGrantCallback {
        void onResult(boolean granted);
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static void submitPolicyGrantResult(boolean granted, PolicyGrantCallback callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onResult(granted);
        }
    }
}
