// Stand-in: GrowingIO v2 analytics SDK (library not served); keeps the visitor/people variables and logs tracked events, sending nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics entry point. Events are only logged, and only while data collection is enabled.
 */
public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static volatile GrowingIO sInstance;

    private final Configuration configuration;
    private final Map<String, String> peopleVariables = new HashMap<>();
    private JSONObject visitor;
    private String userId;

    private GrowingIO(Configuration configuration) {
        this.configuration = configuration;
    }

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (sInstance == null) {
            sInstance = new GrowingIO(configuration != null ? configuration : new Configuration());
        }
        return sInstance;
    }

    /** The started instance; before start, one with the default configuration. */
    public static GrowingIO getInstance() {
        if (sInstance == null) {
            synchronized (GrowingIO.class) {
                if (sInstance == null) {
                    sInstance = new GrowingIO(new Configuration());
                }
            }
        }
        return sInstance;
    }

    public static String getVersion() {
        // A fixed string in this stub, unlike the real GrowingIO SDK, which reports the version of
        // the library that is linked in.
        return "2.0-standin";
    }

    public synchronized GrowingIO setPeopleVariable(String key, String value) {
        peopleVariables.put(key, value);
        return this;
    }

    public synchronized GrowingIO setVisitor(JSONObject visitor) {
        this.visitor = visitor;
        return this;
    }

    public synchronized GrowingIO setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public GrowingIO enableDataCollect() {
        configuration.dataCollectEnabled = true;
        return this;
    }

    public GrowingIO setAndroidIdEnable(boolean enable) {
        configuration.androidIdEnabled = enable;
        return this;
    }

    public void track(String eventId) {
        track(eventId, null);
    }

    public void track(String eventId, JSONObject variables) {
        if (configuration.dataCollectEnabled) {
            Log.d(TAG, "track " + eventId + (variables != null ? " " + variables : "") + " user=" + userId);
        }
    }
}
