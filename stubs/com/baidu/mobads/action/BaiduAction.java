// Stand-in for the Baidu ads attribution SDK (com.baidu.mobads.action), not served; keeps events locally.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * Event entry of the Baidu SDK: actions are kept once init ran and the user agreed to the privacy
 * terms (privacy status 1); otherwise they are dropped.
 */
public class BaiduAction {
    private static boolean inited;
    private static int privacyStatus;
    private static String oaid = "";

    /**
     * Events handed to the SDK since init, oldest first ("type params"); a real SDK uploads them.
     */
    private static final java.util.List<String> EVENTS = new java.util.ArrayList<>();

    static synchronized void record(String event) {
        EVENTS.add(event);
        android.util.Log.d("BaiduAction", event);
    }

    public static synchronized java.util.List<String> getEvents() {
        return new java.util.ArrayList<>(EVENTS);
    }

    public static void setPrintLog(boolean print) {
    }

    public static void enableClip(boolean enable) {
    }

    /**
     * The app secret key is ignored here.
     */
    public static void init(Context context, long userActionSetId, String appSecretKey) {
        inited = true;
        record("init " + userActionSetId);
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    /**
     * Events are only kept in EVENTS and written to the log, never sent, while the Baidu SDK
     * uploads them.
     */
    public static void logAction(String type, JSONObject params) {
        if (!inited || privacyStatus != 1) {
            return;
        }
        record(type + " " + (params == null ? "{}" : params.toString()));
    }

    /**
     * The id is only stored, and nothing here reads it.
     */
    public static void setOaid(String id) {
        oaid = id == null ? "" : id;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
