/*
 * Logs a named event with its Bundle to YiKeAnalytics, and drops the event silently when the
 * analytics class is unavailable.
 */
package com.telderex.micro.analytics;

import android.os.Bundle;

import com.telderex.analytics.YiKeAnalytics;

public class EventTracker {

    public static void logEvent(String eventName, Bundle bundle) {
        if (!AnalyticsWrapper.isAnalyticsAvailable()) {
            return;
        }
        YiKeAnalytics.logEvent(eventName, bundle);
    }
}
