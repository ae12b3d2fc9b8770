/*
 * Sends named events to GrowingIO, first copying any Bundle entries into a JSONObject. Events are
 * logged on the calling thread, but the track call itself is posted to the main-thread executor. A
 * null Bundle sends the event without attributes.
 */
package com.telderex.micro.analytics;

import android.os.Bundle;

import com.growingio.android.sdk.collection.GrowingIO;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.YikeLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowingEventReporter {

    public static void trackEvent(final String eventId, final Bundle bundle) {
        if (!GrowingWrapper.isGrowingAvailable()) {
            return;
        }
        if (bundle != null) {
            JSONObject tracker = new JSONObject();
            // Each Bundle key becomes a JSON key with the same value. If put throws JSONException
            // for one entry, that entry is skipped and the rest are still copied.
            for (String key : bundle.keySet()) {
                try {
                    tracker.put(key, bundle.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The anonymous Runnable needs a final reference to capture.
            final JSONObject json = tracker;
            YikeLog.debug("EventReport", "eventId = " + eventId + ", JSON: " + json);
            // The JSON object is built on the calling thread, and only the finished object reaches
            // the posted task.
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GrowingIO.getInstance().track(eventId, json);
                }
            });
        } else {
            YikeLog.debug("EventReport", "eventId = " + eventId);
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    GrowingIO.getInstance().track(eventId);
                }
            });
        }
    }
}
