/*
 * Maps the active network to a short label and returns "none" for all of these: no connectivity
 * service, no active network, a network that is not yet connected, or any exception.
 */
package com.gamesdk.baselibs.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type name for requests: "wifi", "mobile", another type name, or "none".
 */
public class NetworkUtils {

    public static String getNetWorkTypeName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other network types give the platform's type name, lower-cased with the default
            // locale.
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }
}
