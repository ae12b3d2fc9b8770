// Stand-in for the Kuaishou attribution SDK (com.kwai.monitor), not served; keeps events locally.
package com.kwai.monitor.log;

import android.app.Activity;

/**
 * Event entry of the Kuaishou SDK: events are kept once init ran, dropped before.
 */
public class TurboAgent {
    private static TurboConfig config;

    /**
     * Events handed to the SDK since init, oldest first ("name value"); a real SDK uploads them.
     */
    private static final java.util.List<String> EVENTS = new java.util.ArrayList<>();

    static synchronized void record(String event) {
        EVENTS.add(event);
        android.util.Log.d("TurboAgent", event);
    }

    public static synchronized java.util.List<String> getEvents() {
        return new java.util.ArrayList<>(EVENTS);
    }

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        record("init " + turboConfig.appId);
    }

    private static void event(String event) {
        if (config != null) {
            record(event);
        }
    }

    public static void onAppActive() {
        event("active");
    }

    public static void onRegister() {
        event("register");
    }

    public static void onPay(int money) {
        event("pay " + money);
    }

    public static void onGameCreateRole(String roleName) {
        event("create_role " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        event("upgrade_role " + level);
    }

    public static void onPageResume(Activity activity) {
        event("page_resume");
    }

    public static void onPagePause(Activity activity) {
        event("page_pause");
    }
}
