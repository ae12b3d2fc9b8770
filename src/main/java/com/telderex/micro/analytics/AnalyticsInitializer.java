/*
 * Starts the GrowingIO and YiKeAnalytics SDKs and records user identity on both, touching each SDK
 * only when its availability check passes. init must run first: it configures GrowingIO with the
 * channel, starts it, initialises YiKeAnalytics, and tags the user with channel and package data.
 * setUserId and setFlowId hand their GrowingIO calls to the main-thread executor through small
 * Runnable tasks. They then mirror the same value as a YiKeAnalytics user variable.
 */
package com.telderex.micro.analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.telderex.analytics.YiKeAnalytics;
import com.telderex.micro.prefs.PrefsManager;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.YikeLog;
import com.telderex.utils.SharedPrefs;

/**
 * Convenience wrapper to init growing and analytics and set some default configuration
 *
 */
public class AnalyticsInitializer {

    public static void init(Application application, String channelId, String channel) {

        if (GrowingWrapper.isGrowingAvailable()) {
            Configuration configuration = new Configuration().setChannel(channel);

            // Unless the "yike_legal_check" preference is true, GrowingIO starts with collection
            // and the Android ID, IMEI and Google ad ID all disabled.
            if (!SharedPrefs.getBoolean("yike_legal_check")) {
                configuration.disableDataCollect();
                configuration.setAndroidIdEnable(false);
                configuration.setImeiEnable(false);
                configuration.setGoogleAdIdEnable(false);
            }
            GrowingIO.startWithConfiguration(application, configuration);
        }

        if (AnalyticsWrapper.isAnalyticsAvailable()) {
            YiKeAnalytics.init(application);
        }

        // This runs straight after init whenever analytics is available, so YiKeAnalytics
        // collection is off after every init, whatever the legal-check flag says.
        if (AnalyticsWrapper.isAnalyticsAvailable()) {
            YiKeAnalytics.disableDataCollect();
        }

        // Channel properties are set only as a pair; if either value is empty, neither is
        // recorded.
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channel)) {
            AnalyticsWrapper.setUserProperty("channel_id", channelId);
            AnalyticsWrapper.setUserProperty("channel", channel);
        }
        // The package name is recorded on every init, with or without channel data.
        AnalyticsWrapper.setUserProperty("package_name", application.getPackageName());
    }

    public static void setUserId(String uuid) {
        YikeLog.debug("Statistics", "setUserId: " + uuid);
        YikeLog.debug("GrowingConfig", "setUserId: " + uuid);
        Log.e("YiKeSDK", "uuid = " + uuid);
        if (GrowingWrapper.isGrowingAvailable()) {
            // GrowingIO calls go through the main-thread executor, so the user ID may reach
            // GrowingIO after this method has returned.
            AppExecutors2.getMainThreadExecutor().execute(new SetUserIdTask(uuid));
        }
        AnalyticsWrapper.setUserVariable("uuid", uuid);
        // The uuid is also saved under the "uuid" key in the shared preferences held by
        // PrefsManager.
        PrefsManager.getInstance().preferences.edit().putString("uuid", uuid).apply();
    }

    public static void setFlowId(String flowId) {
        YikeLog.debug("Statistics", "setFlowId: " + flowId);
        YikeLog.debug("GrowingConfig", "setFlowId: " + flowId);
        if (GrowingWrapper.isGrowingAvailable()) {
            AppExecutors2.getMainThreadExecutor().execute(new SetFlowIdTask(flowId));
        }
        AnalyticsWrapper.setUserVariable("flow_id", flowId);
    }
}
