// Stand-in for the UC attribution SDK (com.gism.sdk), not served; keeps events locally.
package com.gism.sdk;

import android.provider.Settings;

import com.gism.sdk.callback.onOaidGetCallback;

/**
 * Event entry of the UC SDK: events are kept once init ran, dropped before.
 */
public class GismSDK {
    private static GismConfig config;

    /**
     * Events handed to the SDK since init, oldest first ("name fields"); a real SDK uploads them.
     */
    private static final java.util.List<String> EVENTS = new java.util.ArrayList<>();

    static synchronized void record(String event) {
        EVENTS.add(event);
        android.util.Log.d("GismSDK", event);
    }

    public static synchronized java.util.List<String> getEvents() {
        return new java.util.ArrayList<>(EVENTS);
    }

    public static void debug() {
    }

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
        record("init " + gismConfig.appId + " " + gismConfig.appChannel);
    }

    public static void onEvent(GismEventBuilder.GismEvent event) {
        if (config != null && event != null) {
            record(event.toString());
        }
    }

    public static void onLaunchApp() {
        if (config != null) {
            record("launch");
        }
    }

    public static void onExitApp() {
        if (config != null) {
            record("exit");
        }
    }

    /**
     * No OAID service runs here; the device's Android id stands for it.
     */
    public static void getOaid(onOaidGetCallback callback) {
        if (callback == null) {
            return;
        }
        String id = config == null ? "" : Settings.Secure.getString(
                config.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onOaidGet(id == null ? "" : id);
    }
}
