// Stand-in for the MobTech SDK tools (push service not served): device and app facts.
package com.mob.tools.utils;

import android.content.Context;

public class DeviceHelper {
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context;
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context.getApplicationContext());
    }

    public String getAppName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
