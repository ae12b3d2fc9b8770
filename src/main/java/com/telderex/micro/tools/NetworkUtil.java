/*
 * Delegates to NetworkTypeHelper.getNetworkType and returns its value unchanged.
 */
package com.telderex.micro.tools;

import android.content.Context;

import com.telderex.micro.util.NetworkTypeHelper;

/**
 * Active network type: 0 none, 1 WiFi, 2 mobile.
 */
public class NetworkUtil {
    public static int getNetworkTypeActive(Context context) {
        return NetworkTypeHelper.getNetworkType(context);
    }
}
