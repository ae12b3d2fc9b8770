/*
 * Logs every activity lifecycle callback under the PagesStatics tag and counts launcher starts.
 * When an activity is created from an ACTION_MAIN intent with CATEGORY_LAUNCHER, the total from
 * CounterStore is increased by one and written to the analytics_prefs preferences. Those
 * preferences are reached through the application that AppLaunchTracker stores, so that
 * application must be set before such an activity is created. AppLaunchTracker.init stores it
 * before it registers this tracker.
 */
package com.telderex.micro.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telderex.micro.stats.CounterStore;
import com.telderex.micro.log.AnalyticsLogger;

import java.util.Set;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The application argument is not kept. Preferences are reached through
     * AppLaunchTracker.getApplication instead.
     */
    public ActivityLifecycleTracker(Application application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();

        StringBuilder builder = new StringBuilder();
        builder.append("onActivityCreated ACTION:").append(action).append(", ");
        builder.append("Activity:").append(activity.getClass()).append(", ");
        // getCategories returns null when the intent has no categories, so that case is logged as
        // NULL. A null action is appended as the text null.
        builder.append("categories:").append(categories == null ? "NULL" : categories.toString());
        AnalyticsLogger.log("PagesStatics", builder.toString());

        // equalsIgnoreCase is called on the constant, so a null action simply fails the test.
        // Example: a home-screen tap gives MAIN with LAUNCHER and is counted, while a VIEW intent
        // from a link is not.
        if (categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
            int totalAppLaunchCount = CounterStore.get("key_main_launch_total") + 1;
            SharedPreferences sp   = AppLaunchTracker.getApplication().getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("key_main_launch_total", totalAppLaunchCount);
            editor.apply();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AnalyticsLogger.log("PagesStatics", "onActivityStarted, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AnalyticsLogger.log("PagesStatics", "onActivityResumed, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AnalyticsLogger.log("PagesStatics", "onActivityPaused, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AnalyticsLogger.log("PagesStatics", "onActivityStopped, Activity:" + activity.getClass());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        AnalyticsLogger.log("PagesStatics", "onActivitySaveInstanceState, Activity:" + activity.getClass());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AnalyticsLogger.log("PagesStatics", "onActivityDestroyed, Activity:" + activity.getClass());
    }
}
