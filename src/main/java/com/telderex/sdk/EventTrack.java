/*
 * Static facade that sends user attributes and events to two analytics back ends: the GrowingIO
 * wrappers and the AnalyticsWrapper/EventTracker pair. initialize stores the application context
 * and starts the analytics initializer. enableDataCollect turns on GrowingIO collection only once,
 * tracked by a saved preference, but turns on the other collector on every call where it is
 * available.
 */
package com.telderex.sdk;

import android.app.Application;
import android.os.Bundle;

import com.growingio.android.sdk.collection.GrowingIO;
import com.telderex.analytics.YiKeAnalytics;
import com.telderex.base.YiKeApp;
import com.telderex.micro.analytics.AnalyticsInitializer;
import com.telderex.micro.analytics.AnalyticsWrapper;
import com.telderex.micro.analytics.EventTracker;
import com.telderex.micro.analytics.GrowingEventReporter;
import com.telderex.micro.analytics.GrowingWrapper;
import com.telderex.micro.util.GidHasher;
import com.telderex.micro.util.YikeLog;
import com.telderex.utils.SharedPrefs;

/**
 * <p>
 * 埋点事件统计
 * </p>
 * 
 */
public class EventTrack {

	// 设置用户组
	public static void setUserGroup(int usergroup) {
		// The two back ends get different key names and value types: a string here, the raw int on
		// the next line.
		GrowingWrapper.setPeopleVariable("uesrgroup", String.valueOf(usergroup));
		AnalyticsWrapper.setUserVariable("user_group", usergroup);
	}

	// 设置网络类型
	public static void setNetworkType(String networkType) {
		GrowingWrapper.setPeopleVariable("networkType", networkType);
		// The match is case-sensitive: "wifi" gives 1, while "WIFI" or "4g" gives 2.
		AnalyticsWrapper.setUserVariable("net_type", networkType.contains("wifi") ? 1 : 2);
	}

	public static void initUserVariable(String uuid, String gid) {
		// "biz" stores a hash of the uuid rather than the uuid itself; "customer" stores the gid
		// unchanged.
		AnalyticsWrapper.setUserProperty("biz", GidHasher.hash(uuid));
		AnalyticsWrapper.setUserProperty("customer", gid);
	}

	public static void setMicroType(int type) {
		AnalyticsWrapper.setUserProperty("micro_type", type);
	}
	
	

	/**
	 * Same as the two-argument form called with a null bundle.
	 */
	public static void event(String eventName) {
		GrowingEventReporter.trackEvent(eventName, null);
		EventTracker.logEvent(eventName, null);
	}

    public static void event(String eventName, Bundle bundle) {
        GrowingEventReporter.trackEvent(eventName, bundle);
        EventTracker.logEvent(eventName, bundle);
    }

	public static void initialize(Application context) {
		YiKeApp.setContext(context);
		// Uses an empty channel and mission ID.
		AnalyticsInitializer.init(context, "", "");
	}

	public static void initialize(Application context, String channel, String messionID) {
		YiKeApp.setContext(context);
		AnalyticsInitializer.init(context, channel, messionID);
	}

	public static void enableDataCollect() {
        // The flag is set even when GrowingIO is unavailable, so GrowingIO collection and Android
        // ID use are tried only on the first call ever.
        if (!SharedPrefs.getBoolean("yike_legal_check")) {
			if (GrowingWrapper.isGrowingAvailable()) {
				GrowingIO.getInstance().enableDataCollect();
				GrowingIO.getInstance().setAndroidIdEnable(true);
			}
            SharedPrefs.putBoolean("yike_legal_check", true);
		}

		if (AnalyticsWrapper.isAnalyticsAvailable()) {
			YiKeAnalytics.enableDataCollect();
		}
	}

	public static void setDebugMode(boolean enable) {
		// This is logged even when the analytics back end is unavailable and the call does
		// nothing.
		YikeLog.debug("Statistics", "setDebugMode: " + enable);
		if (AnalyticsWrapper.isAnalyticsAvailable()) {
			YiKeAnalytics.setDebugMode(enable);
		}
	}

	public static void markLaunchApp() {
		if (AnalyticsWrapper.isAnalyticsAvailable()) {
			YiKeAnalytics.markLaunchApp();
		}
	}
}
