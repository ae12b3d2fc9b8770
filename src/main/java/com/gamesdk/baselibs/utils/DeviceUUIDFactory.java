/*
 * Process-wide singleton that returns a random UUID. The first call creates and stores it, so
 * later calls and later app runs get the same value until the app's data is cleared.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A random device UUID made on first use and kept in the app's preferences.
 */
public class DeviceUUIDFactory {

    private static final String PREFS_FILE = "sq_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static DeviceUUIDFactory instance;
    private final Context context;

    private DeviceUUIDFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUUIDFactory(context);
        }
        return instance;
    }

    /**
     * synchronized so two threads on this instance cannot both find no id and store different
     * UUIDs.
     */
    public synchronized String getDeviceUUID() {
        String uuid = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_DEVICE_ID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // apply() writes in the background, but the in-memory preferences already hold the
            // value for the next call.
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(PREFS_DEVICE_ID, uuid).apply();
        }
        return uuid;
    }
}
