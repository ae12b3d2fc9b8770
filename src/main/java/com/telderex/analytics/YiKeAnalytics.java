/*
 * Static entry point that forwards analytics calls to one shared EventTracker and its
 * ReportContext. init must run first, because every other method except enableDataCollect and
 * disableDataCollect dereferences sInstance, which is null until then.
 */
package com.telderex.analytics;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.telderex.micro.report.EventTracker;
import com.telderex.micro.report.ReportContext;

/**
 * 数据分析入口，事件上报转给EventTracker
 */

public class YiKeAnalytics {

    private static EventTracker sInstance;

    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CHANNEL_ID = "channel_id";

    public static void init(Application application) {
        sInstance = new EventTracker(application);
    }

    public static void setClientAreaInfo(String isp, String city, String country, String province, String district) {
        // Writes the area fields into the tracker's shared ReportContext, replacing any earlier
        // values.
        ReportContext context = sInstance.context;
        context.isp = isp;
        context.city = city;
        context.country = country;
        context.province = province;
    }

    public static void setDebugMode(boolean debug) {
        sInstance.context.debugMode = debug;
        com.telderex.micro.log.AnalyticsLogger.debugMode = debug;
    }

    public static void enableDataCollect() {
        // 当前不做任何处理
    }

    public static void disableDataCollect() {
        // 当前不做任何处理
    }

    public static void markLaunchApp() {
        // Clears extras, which removes every value stored by setUserVariable.
        sInstance.context.extras.clear();
    }

    public static void logEvent(String eventId, Bundle bundle) {
        // Same as the three-argument form with a null tag.
        sInstance.trackEvent(eventId, bundle, null);
    }

    public static void logEvent(String eventId, Bundle bundle, String tag) {
        sInstance.trackEvent(eventId, bundle, tag);
    }

    public static void setUserVariable(String key, Object variable) {
        //underlying logically same as header
        if (TextUtils.isEmpty(key) || variable == null) {
            // Empty or null keys and null values are dropped without touching extras.
            return;
        }
        sInstance.context.extras.put(key, variable);
    }

    /**
     * Unlike setUserVariable, the key and value go into params with no check.
     */
    public static void setUserProperties(String key, Object properties) {
        //underlying logically same as params
        sInstance.context.params.put(key, properties);
    }
}
