// Stand-in for the inner local-game library (not shipped here): it keeps the paths it is given and hands every value back unchanged.
package com.telderex.inner;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Static-only helper. attach records an assets path and a lib path, and the getters hand those
 * paths back. getApplicationInfo, getPackageManager and getPackageCodePath return the value passed
 * in unchanged, and init and activityInit do nothing.
 */
public class MicroInnerManager {

    private static String assetsPath;
    private static String libPath;

    /**
     * The private constructor leaves the static methods as the only way in.
     */
    private MicroInnerManager() {
    }

    public static void init(Application application) {
    }

    public static void attach(Context context) {
        // The shorter forms pass null for the missing paths, so attach(context) clears paths set
        // by an earlier call.
        attach(context, null, null);
    }

    public static void attach(Context context, String assets) {
        attach(context, assets, null);
    }

    public static void attach(Context context, String assets, String lib) {
        // The last call wins. The fields are static and unsynchronized, so attach needs to happen
        // before other threads read the paths.
        assetsPath = assets;
        libPath = lib;
    }

    public static ApplicationInfo getApplicationInfo(Context context, ApplicationInfo applicationInfo) {
        return applicationInfo;
    }

    public static PackageManager getPackageManager(Context context, PackageManager packageManager) {
        return packageManager;
    }

    public static String getPackageCodePath(Context context, String packageCodePath) {
        return packageCodePath;
    }

    /**
     * Null until attach receives a lib path; context is not read.
     */
    public static String getLibPath(Context context) {
        return libPath;
    }

    public static String getAssetsPath(Context context) {
        return assetsPath;
    }

    public static void activityInit(Context context) {
    }

    public static void safeLibraryLoad(String lib) {
        // Plain System.loadLibrary, so a missing library throws UnsatisfiedLinkError to the
        // caller.
        System.loadLibrary(lib);
    }
}
