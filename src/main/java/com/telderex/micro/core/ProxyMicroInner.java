/*
 * Wraps each call to MicroInnerManager so that the callers in MicroManager keep working when that
 * class is missing or fails. The void methods and the two path getters catch any Throwable and
 * print it, and the getters then return null. The three methods that take a value to transform
 * first check, once per process, whether the class loads, and return their input unchanged when it
 * does not.
 */
package com.telderex.micro.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telderex.inner.MicroInnerManager;

public class ProxyMicroInner {
    // 0: 未检测, 1: 类可加载, 2: 类不存在
    private static int isLoad = 0;

    private ProxyMicroInner() {
    }


    public static void init(Application application) {
        try {
            // Any Throwable, including a missing class error, is printed and swallowed, so init
            // continues.
            MicroInnerManager.init(application);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }


    public static void attach(Context context) {
        try {
            MicroInnerManager.attach(context);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public static void attach(Context context, String assetsPath) {
        try {
            MicroInnerManager.attach(context, assetsPath);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public static void attach(Context context, String assetsPath, String libPath) {
        try {
            MicroInnerManager.attach(context, assetsPath, libPath);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, ApplicationInfo applicationInfo) {
        // Has no try/catch, so an exception thrown by MicroInnerManager itself reaches the caller.
        if (!isLoadClass()) return applicationInfo;
        return MicroInnerManager.getApplicationInfo(context, applicationInfo);
    }

    public static PackageManager getPackageManager(Context context, PackageManager packageManager) {
        if (!isLoadClass()) return packageManager;
        return MicroInnerManager.getPackageManager(context, packageManager);
    }

    public static String getPackageCodePath(Context context, String packageCodePath) {
        if (!isLoadClass()) return packageCodePath;
        return MicroInnerManager.getPackageCodePath(context, packageCodePath);
    }

    public static String getLibPath(Context context) {
        try {
            return MicroInnerManager.getLibPath(context);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // Reached only after the inner call threw.
        return null;
    }

    public static String getAssetsPath(Context context) {
        try {
            return MicroInnerManager.getAssetsPath(context);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public static void activityInit(Context context) {
        try {
            MicroInnerManager.activityInit(context);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public static void safeLibraryLoad(String lib) {
        try {
            MicroInnerManager.safeLibraryLoad(lib);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * The first call tries Class.forName and caches the outcome. For example, a first call moves
     * isLoad from 0 to 2 and returns false, and a second call sees 2 and returns false without
     * retrying or printing again.
     */
    private static boolean isLoadClass() {
        if (isLoad == 0) {
            try {
                Class.forName("com.telderex.inner.MicroInnerManager");
                isLoad = 1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                isLoad = 2;
            }
        }
        return isLoad == 1;
    }


}
