/*
 * Keeps one lazily built holder of the app's private "analytics_prefs" SharedPreferences, tied to
 * whichever Application AppLaunchTracker currently reports.
 */
package com.telderex.micro.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.micro.lifecycle.AppLaunchTracker;

/**
 * The analytics preferences ("analytics_prefs") of the application that
 * {@link AppLaunchTracker#init} registered, reached without a Context.
 */
public class PrefsManager {
    private static volatile PrefsManager sInstance;

    /**
     * Kept only to detect when the tracked Application changes.
     */
    private final Application application;
    public final SharedPreferences preferences;

    private PrefsManager(Application application) {
        this.application = application;
        preferences = application.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance() {
        Application app = AppLaunchTracker.getApplication();
        PrefsManager current = sInstance;
        // Compared by reference: a different Application replaces the cached holder. The volatile
        // field and the second check under the class lock keep racing threads from each publishing
        // their own.
        if (current == null || current.application != app) {
            synchronized (PrefsManager.class) {
                current = sInstance;
                if (current == null || current.application != app) {
                    sInstance = current = new PrefsManager(app);
                }
            }
        }
        return current;
    }
}
