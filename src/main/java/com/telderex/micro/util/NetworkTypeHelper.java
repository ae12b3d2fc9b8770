/*
 * Classifies the active network through ConnectivityManager.
 */
package com.telderex.micro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network: 0 none, 1 WiFi, 2 mobile (any other connected type counts as
 * mobile).
 */
public class NetworkTypeHelper {
    public static int getNetworkType(Context context) {
        // A null context, a missing ConnectivityManager, no active network or a network not yet
        // connected all give 0.
        if (context == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Ethernet or any other connected type falls to 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
