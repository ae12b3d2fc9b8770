/*
 * Static facade. init must run first, because the getters that query services, settings or
 * packages read the Context it stores; with a null context they fall into their catch and answer
 * "" or 0. Every getter that can fail catches Throwable and returns an empty value, so callers
 * never see exceptions but cannot tell failure from absence. OAID calls go through the shared
 * oaidApi object and the static delegate that init installs, and the last answer is cached in
 * oaid.
 */
package com.galrotor.component.deviceinfo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.galrotor.component.deviceinfo.delegate.CertOaidProvider;
import com.galrotor.component.deviceinfo.delegate.CoreOaidProvider;
import com.galrotor.component.deviceinfo.delegate.InterfacesOaidProvider;
import com.galrotor.component.deviceinfo.delegate.StaticOaidDelegate;
import com.galrotor.component.deviceinfo.delegate.SupplierOaidProvider;
import com.galrotor.component.deviceinfo.oaid.sq.OaidSdkSource;
import com.galrotor.component.deviceinfo.reflection.OaidApi;
import com.galrotor.component.deviceinfo.reflection.OaidCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts for reports, and the OAID. init picks the OAID source: the MSA SDK
 * (certificate, interfaces, supplier or core flavour, whichever is on the class path) or, when
 * it is absent, the phone maker's own service (OaidSdkSource). getOAID asks it off the main
 * thread and answers on the main thread; the answer is kept for later calls.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    /**
     * Holds the application context, not an Activity, so keeping it in a static does not hold a
     * screen alive. It is null until init runs.
     */
    private static Context context;
    /**
     * Written only on the main thread. "" is stored when a lookup gave nothing, and it still
     * counts as cached, so later calls answer "" at once.
     */
    private static String oaid;
    /**
     * StaticOaidDelegate instance used for every OAID call; init fills the static
     * StaticOaidDelegate.delegate before calling through it.
     */
    private static final OaidApi oaidApi = new StaticOaidDelegate();
    /**
     * Brings OAID answers back to the main thread, whatever thread the source replied on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceInfo() {
    }

    /**
     * synchronized so that two threads cannot both pick a source. The context is refreshed on
     * every call, but the source is chosen only once: a later init returns early and its cert is
     * ignored.
     */
    public static synchronized void init(Context ctx, String cert) {
        context = ctx.getApplicationContext();
        if (StaticOaidDelegate.delegate != null) {
            return;
        }
        OaidApi source;
        // The probe order decides ties: the interfaces flavour is tried before supplier and core,
        // so when several are on the class path the first match wins. The cert provider needs both
        // a non-empty cert and an SDK exposing InitCert; for example, cert null gives
        // InterfacesOaidProvider.
        if (hasClass("com.bun.miitmdid.interfaces.IIdentifierListener")) {
            source = (cert != null && !cert.isEmpty() && hasInitCert()) ? new CertOaidProvider() : new InterfacesOaidProvider();
        } else if (hasClass("com.bun.supplier.IIdentifierListener")) {
            source = new SupplierOaidProvider();
        } else if (hasClass("com.bun.miitmdid.core.IIdentifierListener")) {
            source = new CoreOaidProvider();
        } else {
            Log.i(TAG, "no MSA SDK, OAID from the phone maker's service");
            source = new OaidSdkSource();
        }
        // Set before initOaid so the delegate is already in place when that call is made through
        // oaidApi.
        StaticOaidDelegate.delegate = source;
        oaidApi.initOaid(context, cert);
    }

    /**
     * Catches Throwable rather than only ClassNotFoundException, so linkage or static-initialiser
     * errors from a partly present SDK also count as absent.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Any failure to load MdidSdkHelper or to find InitCert(Context, String) means the cert
     * flavour is not used.
     */
    private static boolean hasInitCert() {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper").getMethod("InitCert", Context.class, String.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Three outcomes. A cached value is answered synchronously on the caller's thread. With no
     * source installed by init, "" is answered synchronously and not cached. Otherwise a new
     * thread asks the source, and the answer arrives later on the main thread. Two calls made
     * before the first answer each start their own thread, and each listener is told.
     */
    public static void getOAID(final OnOaidListener listener) {
        if (oaid != null) {
            listener.onSuccess(oaid);
            return;
        }
        if (StaticOaidDelegate.delegate == null) {
            listener.onSuccess("");
            return;
        }
        // A separate thread is used because sources may block, for example OaidImpl waiting up to
        // 3 s for a binding.
        new Thread(new Runnable() {
            @Override
            public void run() {
                oaidApi.getOaid(new OaidCallback() {
                    @Override
                    public void onResult(final String id) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cache write and the listener call happen together on the
                                // main thread; a null from the source is stored as "".
                                oaid = id == null ? "" : id;
                                listener.onSuccess(oaid);
                            }
                        });
                    }
                });
            }
        }, "oaid").start();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and later use getImei, older releases getDeviceId. Without the needed phone
            // permission the call throws SecurityException, which the catch turns into "".
            String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        try {
            // A null value and any error both map to "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSerialNumber() {
        try {
            // From API 26 the serial comes from Build.getSerial, which needs a permission; earlier
            // releases read Build.SERIAL. The literal Build.UNKNOWN is treated as no serial.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 is read. If it is missing, or listing fails, the
            // result is "". The first wlan0 match decides even when its address is null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // b & 0xff turns the signed byte into 0 to 255, so -1 prints as FF and not as
                    // a negative number; for example, bytes 0x0a and -1 give "0A:FF".
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String getPackageName() {
        // The only getter that checks the context explicitly; the other context readers rely on
        // their catch blocks.
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName() {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // loadLabel returns a CharSequence; String.valueOf flattens it to plain text.
            return String.valueOf(info.loadLabel(context.getPackageManager()));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Flag 0 asks only for the basic PackageInfo fields. The throws clause lets each caller map a
     * failure to its own default.
     */
    private static PackageInfo packageInfo() throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionName() {
        try {
            String name = packageInfo().versionName;
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        try {
            // The int version code, deprecated on newer releases; the result is 0 when the package
            // cannot be read.
            return packageInfo().versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCpuModel() {
        // Takes everything after the first colon, trimmed; for example, the line "Hardware\t:
        // abc123" gives "abc123".
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // Closed in finally, so the early return from inside the loop still releases the file.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the file is unreadable or has no matching line.
        return Build.HARDWARE;
    }

    public static String[] getCPUSupportedABIs() {
        return Build.SUPPORTED_ABIS;
    }

    public static String getFormattedTotalMemory() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // formatFileSize chooses the unit and formats for the context's locale, so the result
            // is display text, not a number to parse.
            return Formatter.formatFileSize(context, info.totalMem);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getFormattedAvailableStorageSize() {
        try {
            // Measures the /data partition where app data lives, not external storage.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return Formatter.formatFileSize(context, stat.getAvailableBytes());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getFormattedTotalStorageSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return Formatter.formatFileSize(context, stat.getTotalBytes());
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * A new random value on every call; nothing is stored, so a caller that needs a stable id must
     * keep it.
     */
    public static String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
