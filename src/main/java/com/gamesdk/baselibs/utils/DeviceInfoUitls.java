/*
 * Builds device identifiers by MD5-hashing ids from the DeviceInfo component, falls back to the
 * UUID that DeviceUUIDFactory stores, and reports display facts.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galrotor.component.deviceinfo.DeviceInfo;

/**
 * Device ids combined from the hardware ids, screen resolution and device form.
 */
public class DeviceInfoUitls {

    /** MD5 of device id + Android id + serial; the stored device UUID when that is empty. */
    public static String getUnionDeviceId(Context context) {
        // Concatenation turns a null id into the text null, so a hash is produced even when ids
        // are missing. getMd5EncryptionStr returns an empty string only if hashing itself fails,
        // and only then is the fallback used.
        String devId = CommonUtils.getMd5EncryptionStr(DeviceInfo.getDeviceId() + DeviceInfo.getAndroidId() + DeviceInfo.getDeviceSerialNumber());
        if (TextUtils.isEmpty(devId)) {
            devId = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        }
        return devId;
    }

    /** Like getUnionDeviceId with the OAID joined in. */
    public static String getUnionDeviceId2(Context context, String oaid) {
        // The OAID replaces the device id in the hash, and a null OAID is treated as empty.
        String devId = CommonUtils.getMd5EncryptionStr((oaid == null ? "" : oaid) + DeviceInfo.getAndroidId() + DeviceInfo.getDeviceSerialNumber());
        if (TextUtils.isEmpty(devId)) {
            devId = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        }
        return devId;
    }

    /** "widthxheight" of the real display. */
    public static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            // getRealMetrics includes the system bars; with no window service the result is 0x0.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDevicePlate() {
        return "android";
    }
}
