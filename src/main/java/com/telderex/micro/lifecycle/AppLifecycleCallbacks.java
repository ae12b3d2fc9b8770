package com.telderex.micro.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telderex.micro.core.MicroAppUtils;

/**
 * Counts the app's live activities: the first one created starts the conversion statistics, and
 * when the last one is destroyed the app exit is reported.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int activityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activityCount++ == 0) {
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
        if (activityCount > 0 && --activityCount == 0) {
            MicroAppUtils.appExitStatics();
        }
    }
}
