package com.telderex.micro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telderex.micro.lifecycle.AppLaunchTracker;

/**
 * The analytics preferences ("analytics_prefs"), reached without a Context once
 * {@link AppLaunchTracker#init} has run.
 */
public class PrefsManager {
    private static volatile PrefsManager sInstance;

    public final SharedPreferences preferences;

    private PrefsManager(Context context) {
        preferences = context.getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance() {
        if (sInstance == null) {
            synchronized (PrefsManager.class) {
                if (sInstance == null) {
                    sInstance = new PrefsManager(AppLaunchTracker.getApplication());
                }
            }
        }
        return sInstance;
    }
}
