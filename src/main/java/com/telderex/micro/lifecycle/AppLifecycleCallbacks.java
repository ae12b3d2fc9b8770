/*
 * Of all activity lifecycle events, only onActivityCreated does anything. Its first call sets
 * started and runs MicroAppUtils.conversionStatics. Later creations, including an activity
 * recreated after a configuration change, skip it.
 */
package com.telderex.micro.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telderex.micro.core.MicroAppUtils;

/**
 * Starts the conversion statistics (app_start) when the app's first activity is created; the exit
 * side (app_exit) is reported by the exit dialogs.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Per instance, not static, so registering a second instance would report again. Lifecycle
     * callbacks run on the main thread, which is the only place this flag is read and written.
     */
    private boolean started;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!started) {
            started = true;
            MicroAppUtils.conversionStatics();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
