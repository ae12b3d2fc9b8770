/*
 * Static checks that the SDK runs before and during play. They detect the cloud phone by an
 * installed package, reject weak hardware against a RunningLimit, and read storage, ABI and
 * version, plus one formats a transfer rate. Several checks use YiKeApp.sContext and treat a
 * missing context either as passing or as the client.
 */
package com.telderex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.telderex.base.YiKeApp;
import com.telderex.entity.RunningLimit;
import com.telderex.micro.tools.ActivityUtils;

import java.io.File;
import java.util.Locale;

/**
 * Device and environment checks of the SDK.
 */
public class SystemUtils {

    /** Package of the bridge service that exists only on the cloud phone image. */
    private static final String CLOUD_BRIDGE_PACKAGE = "com.ralmevex.ls.bridge";

    /**
     * True when this process runs on the cloud phone, recognised by its bridge service package.
     * A null context (SDK not initialised yet) counts as the client.
     */
    public static boolean isRunningCloud(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the return means it is installed.
            context.getPackageManager().getPackageInfo(CLOUD_BRIDGE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when this model is on the limit's black list or the device has less memory (MB) than
     * its MemoryLimit. A missing limit, or memory that cannot be read, passes.
     */
    public static boolean isHardwareAvailAble(RunningLimit limit) {
        if (limit == null) {
            return true;
        }
        if (limit.getDeviceBlackList() != null) {
            for (String model : limit.getDeviceBlackList()) {
                // Each entry is compared with Build.MODEL case-insensitively, and null entries in
                // the list are skipped.
                if (model != null && model.equalsIgnoreCase(Build.MODEL)) {
                    return false;
                }
            }
        }
        Context context = YiKeApp.sContext;
        // A limit of 0 or less turns the memory check off, and so does a missing context.
        if (limit.getMemoryLimit() > 0 && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Integer division gives whole MB: 3,900,000,000 bytes gives 3719 MB, which fails
                // a limit of 4096.
                long totalMb = info.totalMem / (1024 * 1024);
                // A total of 0 MB is treated as unknown and passes.
                if (totalMb > 0 && totalMb < limit.getMemoryLimit()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isActivityAvailable(Activity activity) {
        return ActivityUtils.isActivityAvailable(activity);
    }

    /** {total, available} bytes of the external storage (the data dir if none); null on failure. */
    public static long[] getStorageInfo() {
        try {
            File dir = Environment.getExternalStorageDirectory();
            if (dir == null || !dir.exists()) {
                dir = Environment.getDataDirectory();
            }
            StatFs statFs = new StatFs(dir.getPath());
            // Any failure, for example StatFs rejecting the path, returns null rather than a
            // partial array.
            return new long[]{statFs.getTotalBytes(), statFs.getAvailableBytes()};
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        return com.telderex.micro.tools.SystemUtils.getVersionCode(context);
    }

    /** The device's preferred ABI, e.g. "arm64-v8a". */
    public static String getAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is in order of preference, so index 0 is the first choice; CPU_ABI is
        // used only when the array is null or empty.
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    /** A speed in KB/s as text: "512KB/s", or "1.5MB/s" from 1024 KB/s on. */
    public static String getTrafficStr(int kbPerSecond) {
        if (kbPerSecond < 1024) {
            // A negative rate prints as "0KB/s".
            return Math.max(kbPerSecond, 0) + "KB/s";
        }
        // Locale.US keeps the decimal separator a dot: 1536 KB/s gives 1536 / 1024 = 1.5, printed
        // as "1.5MB/s".
        return String.format(Locale.US, "%.1fMB/s", kbPerSecond / 1024f);
    }
}
