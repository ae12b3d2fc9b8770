/*
 * One instance per process reads the id from its own preferences file. When none is stored it
 * creates a random UUID and stores it, so later calls and later launches return the same value.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A random device id made on first use and kept in the app's preferences.
 */
public class DeviceUUIDFactory {
    private static final String DB = "db_usdk_device";
    private static final String KEY = "device_uuid";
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
     * Synchronized so two first-time callers cannot each create and store a different UUID.
     */
    public synchronized String getDeviceUUID() {
        String uuid = DBUtil.getString(context, DB, KEY);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            DBUtil.setString(context, DB, KEY, uuid);
        }
        return uuid;
    }
}
