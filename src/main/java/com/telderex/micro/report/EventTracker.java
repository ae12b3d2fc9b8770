/*
 * Entry point for events. Construction runs AppLaunchTracker.init and creates one ReportContext
 * shared with a new ReportHandler and its background thread. trackEvent packs the event into a
 * JSONObject and queues it for that thread, which completes and sends it.
 */
package com.telderex.micro.report;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.telderex.micro.lifecycle.AppLaunchTracker;
import com.telderex.micro.util.JsonUtils;

import java.util.Set;

import org.json.JSONObject;

public class EventTracker {

    public ReportHandler reporter;
    public ReportContext context;

    public EventTracker(Application application) {
        new AppLaunchTracker().init(application);
        context = new ReportContext();
        reporter = new ReportHandler(context);
    }

    public void trackEvent(String name, Bundle args, String moreRaw) {
        ReportHandler reporter = this.reporter;
        JSONObject object = new JSONObject();
        JsonUtils.put(object, "event", name);
        JsonUtils.put(object, "timestamp", System.currentTimeMillis());

        if (args != null && args.size() > 0) {
            JSONObject paramsObj = new JSONObject();
            Set<String> keys = args.keySet();
            for (String key : keys) {
                Object value = args.get(key);
                JsonUtils.put(paramsObj, key, value);
            }
            // The parameters are stored as the string form of a nested object, so they arrive as
            // one text field rather than as a JSON object.
            JsonUtils.put(object, "event_params", paramsObj.toString());
        }

        JsonUtils.put(object, "desc", moreRaw);

        // Code 1 is the only one ReportHandler processes. The JSONObject is handed over by
        // reference and is filled further on the handler thread.
        Message msg = reporter.handler.obtainMessage();
        msg.what = 1;
        msg.obj = object;
        reporter.handler.sendMessage(msg);
    }
}
