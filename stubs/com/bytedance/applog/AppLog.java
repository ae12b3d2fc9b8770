// Stand-in for the JRTT attribution SDK (com.bytedance.applog), not served; keeps events locally.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Event entry of the JRTT SDK: events are kept (name + params) once init ran; before init they
 * are dropped, as the SDK does.
 */
public class AppLog {
    private static InitConfig config;
    private static String userUniqueId = "";

    /**
     * Events handed to the SDK since init, oldest first ("name params"); a real SDK uploads them.
     */
    private static final java.util.List<String> EVENTS = new java.util.ArrayList<>();

    static synchronized void record(String event) {
        EVENTS.add(event);
        android.util.Log.d("AppLog", event);
    }

    public static synchronized java.util.List<String> getEvents() {
        return new java.util.ArrayList<>(EVENTS);
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        record("init " + initConfig.getAppId() + " " + initConfig.getChannel());
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        init(context, initConfig);
    }

    /**
     * This has an empty body because nothing is ever sent from here, so there is nothing to
     * encrypt or compress.
     */
    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id == null ? "" : id;
    }

    /**
     * Events are only kept in EVENTS and written to the log, not uploaded as the AppLog SDK does,
     * and the user unique id shows up only in the logger line.
     */
    public static void onEventV3(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        record(event + " " + (params == null ? "{}" : params.toString()));
        if (config.logEnable && config.logger != null) {
            config.logger.log("event " + event + " uid=" + userUniqueId, null);
        }
    }

    public static void onResume(Context context) {
        if (config != null) {
            record("resume");
        }
    }

    public static void onPause(Context context) {
        if (config != null) {
            record("pause");
        }
    }

    static boolean isInited() {
        return config != null;
    }
}
