/*
 * Reads two device identifiers, from the context in YiKeApp.sContext or from the one passed in.
 * Every failure path returns an empty string instead of null, so callers can send the values
 * without null checks.
 */
package com.telderex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.telderex.base.YiKeApp;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device identifiers sent to the cloud side on request ("get_device_info").
 */
public class DeviceUtils {

    public static String getAndroidID() {
        Context context = YiKeApp.sContext;
        if (context == null) {
            return "";
        }
        // The secure setting can be null, and it is then mapped to "" just like a missing context.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The wlan0 hardware address; with a context, WifiManager's answer is tried first.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        if (context != null) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                // A null address or the literal "02:00:00:00:00:00" is not accepted here, so the
                // interface scan below runs instead; an exception from the WifiManager path also
                // falls through to it.
                if (info != null && info.getMacAddress() != null && !"02:00:00:00:00:00".equals(info.getMacAddress())) {
                    return info.getMacAddress();
                }
            } catch (Exception ignored) {
            }
        }
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is used; when there is none, the loop ends and ""
                // is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    // The first wlan0 without a hardware address ends the search with "", and
                    // later interfaces are not checked.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits joined by colons, so the bytes
                    // {0x0A, 0xFF} give "0A:FF"; a negative byte prints as its unsigned value.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
