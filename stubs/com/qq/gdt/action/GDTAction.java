// Stand-in for the Tencent ads attribution SDK (com.qq.gdt.action), not served; keeps events locally.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * Event entry of the GDT SDK: actions are kept once init ran, dropped before.
 */
public class GDTAction {
    private static String actionSetId;
    private static String userUniqueId = "";

    /**
     * Events handed to the SDK since init, oldest first ("type params"); a real SDK uploads them.
     */
    private static final java.util.List<String> EVENTS = new java.util.ArrayList<>();

    static synchronized void record(String event) {
        EVENTS.add(event);
        android.util.Log.d("GDTAction", event);
    }

    public static synchronized java.util.List<String> getEvents() {
        return new java.util.ArrayList<>(EVENTS);
    }

    /**
     * Context and secretKey go unused in this stub and nothing is uploaded; only the set id is
     * kept.
     */
    public static void init(Context context, String setId, String secretKey) {
        actionSetId = setId;
        record("init " + setId);
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject params) {
        if (actionSetId == null) {
            return;
        }
        record(type + " " + (params == null ? "{}" : params.toString()));
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id == null ? "" : id;
    }
}
