/*
 * Picks one vendor-specific OaidImpl from the device manufacturer and caches the OAID it returns,
 * behind two static methods. init must run first: it lowercases Build.MANUFACTURER, maps it to an
 * implementation and stores that in shared static state. getOAID then asks that implementation,
 * keeps a non-null answer for later calls and logs how long the lookup took. Callers always get a
 * String, with "" returned when nothing was read.
 */
package com.galrotor.component.deviceinfo.oaid.sq;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galrotor.component.deviceinfo.vendor.AsusOaidImpl;
import com.galrotor.component.deviceinfo.vendor.DefaultOaidImpl;
import com.galrotor.component.deviceinfo.vendor.HuaweiOaidImpl;
import com.galrotor.component.deviceinfo.vendor.LenovoOaidImpl;
import com.galrotor.component.deviceinfo.vendor.MeizuOaidImpl;
import com.galrotor.component.deviceinfo.vendor.NubiaOaidImpl;
import com.galrotor.component.deviceinfo.vendor.OaidImpl;
import com.galrotor.component.deviceinfo.vendor.OppoOaidImpl;
import com.galrotor.component.deviceinfo.vendor.SamsungOaidImpl;
import com.galrotor.component.deviceinfo.vendor.VivoOaidImpl;
import com.galrotor.component.deviceinfo.vendor.XiaomiOaidImpl;
import com.galrotor.component.deviceinfo.vendor.ZteOaidImpl;

final class OaidManager {

    private static final String TAG = "DeviceInfo";

    /**
     * Set by init and replaced by every later init call; stays null until init runs.
     */
    private static OaidImpl oaidImpl;
    /**
     * Cached result; once it is non-null, even "", getOAID stops calling the implementation.
     */
    private static String oaid;

    public OaidManager() {}

    /**
     * Blocks the calling thread for as long as the implementation's getOaid takes; only an attempt
     * made while oaid is null is timed and logged.
     */
    public static String getOAID() {
        if (oaid == null) {
            long lastTime = System.currentTimeMillis();
            try {
                oaid = oaidImpl.getOaid();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "get OAID cost: " + (System.currentTimeMillis() - lastTime) + "ms");
        }

        // A null from getOaid is not cached, but the caller still receives "".
        return oaid == null ? "" : oaid;
    }


    public static void init(Context context) {
        // Lowercasing lets one case label cover any spelling, e.g. "OnePlus" becomes "oneplus" and
        // selects OppoOaidImpl.
        String brand = Build.MANUFACTURER.toLowerCase();
        Log.i(TAG, "current phone manufacturer\uFF1A" + brand + ", brand\uFF1A" + Build.BRAND);
        switch (brand) {
            case "vivo":
                oaidImpl = new VivoOaidImpl(context);
                break;
            case "xiaomi":
            case "blackshark":
            case "redmi":
                oaidImpl = new XiaomiOaidImpl(context);
                break;
            case "huawei":
                oaidImpl = new HuaweiOaidImpl(context);
                break;
            case "meizu":
                oaidImpl = new MeizuOaidImpl(context);
                break;
            case "samsung":
                oaidImpl = new SamsungOaidImpl(context);
                break;
            case "motorola":
            case "lenovo":
                oaidImpl = new LenovoOaidImpl(context);
                break;
            case "oppo":
            case "oneplus":
                oaidImpl = new OppoOaidImpl(context);
                break;
            case "nubia":
                oaidImpl = new NubiaOaidImpl(context);
                break;
            case "zte":
            case "freemeos":
            case "ssui":
                oaidImpl = new ZteOaidImpl(context);
                break;
            case "asus":
                oaidImpl = new AsusOaidImpl(context);
                break;
            // Any manufacturer not listed above falls back to DefaultOaidImpl, after a warning
            // that names the model.
            default:
                Log.w(TAG, "the phone " + Build.MODEL + " not support get OAID! use default!");
                oaidImpl = new DefaultOaidImpl(context);
                break;

        }

    }


}
