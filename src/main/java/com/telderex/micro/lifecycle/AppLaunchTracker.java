/*
 * Keeps the Application in a static field for other classes. Its init registers the activity
 * tracker and raises the stored count of application creations by one.
 */
package com.telderex.micro.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.micro.stats.CounterStore;

public class AppLaunchTracker {
    public static Application application;

    public static Application getApplication() {
        return application;
    }

    public void init(Application app) {
        // Set before the callbacks are registered, because both the tracker and ReportHandler read
        // it through getApplication.
        application = app;

        app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(app));

        // Each init call adds one, so initializing twice in a process counts two creations.
        int totalAppCreateCount = CounterStore.get("key_app_create_total") + 1;
        SharedPreferences sp = application.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_app_create_total", totalAppCreateCount);
        editor.apply();
    }
}
