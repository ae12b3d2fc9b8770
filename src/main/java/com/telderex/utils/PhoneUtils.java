/*
 * Both getters return "" on a missing context, on a null answer, and on any exception, including
 * the SecurityException the platform throws when the permission is missing.
 */
package com.telderex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telderex.base.YiKeApp;

/**
 * Phone identifiers; each is "" when the platform refuses it (no permission, API 29+).
 */
public class PhoneUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = YiKeApp.sContext;
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26, getImei is used in place of getDeviceId; a null TelephonyManager gives
            // null and then "".
            String imei = tm == null ? null : (Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId());
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            // From API 26 the serial comes from the permission-checked Build.getSerial call; older
            // versions read the static Build.SERIAL field.
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }
}
