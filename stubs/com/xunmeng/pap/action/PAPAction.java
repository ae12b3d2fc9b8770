// Stand-in for the Pinduoduo ads attribution SDK (com.xunmeng.pap.action), not served; keeps events locally.
package com.xunmeng.pap.action;

import android.content.Context;

/**
 * Init of the PDD SDK; PAPActionHelper events are kept once it ran.
 */
public class PAPAction {
    static boolean inited;

    /**
     * Events handed to the SDK since init, oldest first ("name value"); a real SDK uploads them.
     */
    private static final java.util.List<String> EVENTS = new java.util.ArrayList<>();

    static synchronized void record(String event) {
        EVENTS.add(event);
        android.util.Log.d("PAPAction", event);
    }

    public static synchronized java.util.List<String> getEvents() {
        return new java.util.ArrayList<>(EVENTS);
    }

    /**
     * Context, appKey and debug go unused here; only the flag and appId are kept.
     */
    public static void init(Context context, String appId, String appKey, boolean debug) {
        inited = true;
        record("init " + appId);
    }
}
