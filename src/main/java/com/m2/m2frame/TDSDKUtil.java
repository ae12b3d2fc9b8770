/*
 * Abstract analytics facade behind a lazily created, synchronized singleton that is always a
 * TDSDKImpl; callers use getInstance and never construct it. Most methods take a string of extra
 * data, properties or an event name.
 */
package com.m2.m2frame;

import android.app.Application;

import org.json.JSONObject;

/**
 * The game's analytics calls; getInstance gives the ThinkingData implementation.
 */
public abstract class TDSDKUtil {
    private static TDSDKUtil instance;

    /**
     * Synchronized so two threads cannot create two instances; the first call fixes the
     * implementation for the life of the process.
     */
    public static synchronized TDSDKUtil getInstance() {
        if (instance == null) {
            instance = new TDSDKImpl();
        }
        return instance;
    }

    public abstract void onCreate(Application application);

    public abstract void login(String extra);

    public abstract void logout();

    public abstract void setSuperProperties(String extra);

    public abstract void setDynamicSuperPropertiesTracker();

    public abstract void trackEvent(String extra);

    public abstract void timeEvent(String eventName);

    public abstract void userSet(String properties);

    public abstract void userSetOnce(String properties);

    public abstract void userAdd(String properties);

    public abstract void trackFirstDeviceAdd();

    public abstract JSONObject getPresetProperties();

    public abstract void calibrateTime(Long timestamp);
}
