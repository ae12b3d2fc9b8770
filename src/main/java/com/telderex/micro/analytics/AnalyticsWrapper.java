/*
 * Routes user properties and variables to YiKeAnalytics only when its class can be loaded at
 * runtime. The availability check runs once; its result is cached in a static field, and every
 * later call reads that field.
 */
package com.telderex.micro.analytics;

import android.util.Log;

import com.telderex.analytics.YiKeAnalytics;
import com.telderex.micro.util.YikeLog;

/**
 * A wrapper that check YiKeAnalytics availability and do each method if it's available
 *
 */
public class AnalyticsWrapper {
    private static final int AVAILABLE = 1;
    private static final int UNAVAILABLE = 2;
    private static final int INVALID = 0;
    /**
     * Holds INVALID until the first check, then AVAILABLE or UNAVAILABLE. Because the field is
     * public, other code can overwrite it and change what later checks return.
     */
    public static int availability = INVALID;

    public static void setUserProperty(String name, Object value) {
        if (isAnalyticsAvailable()) {
            YiKeAnalytics.setUserProperties(name, value);
        }
    }

    public static boolean isAnalyticsAvailable() {
        // The class probe runs only while the state is still INVALID, so a class that appears
        // later is never seen.
        if (availability == INVALID) {
            Class clazz = null;
            // Resolving the class literal fails with an Error such as NoClassDefFoundError when
            // the class is absent, which is why Throwable, not Exception, is caught.
            try {
                clazz = YiKeAnalytics.class;
                YikeLog.debug("AnalyticsConfig","clazz:"+ String.valueOf(clazz));
                availability = AVAILABLE;
            } catch (Throwable e) {
                Log.e("AnalyticsConfig", "YiKeAnalytics is not exist", e);
                availability = UNAVAILABLE;
            }
        }
        return availability == AVAILABLE;
    }

    public static void setUserVariable(String name, Object value) {
        if (isAnalyticsAvailable()) {
            YiKeAnalytics.setUserVariable(name, value);
        }
    }
}
