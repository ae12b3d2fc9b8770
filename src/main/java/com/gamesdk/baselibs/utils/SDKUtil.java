/*
 * Small helpers shared by SDK screens: toasts that skip empty text or a 0 string id, reading
 * key=value config files from assets, a global click throttle, a check that an activity is still
 * alive, and launching another installed app. The only state is lastClickTime, which isFastClick
 * reads and writes under the class lock.
 */
package com.gamesdk.baselibs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Toasts by text, string name or id; assets config files; click throttle; app launch.
 */
public class SDKUtil {

    private static long lastClickTime;

    public static void showToastByData(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            CommonUtils.showToast(context, msg);
        }
    }

    public static void showToastByName(Context context, String resName) {
        // An unknown name maps to id 0, which showToastById ignores, so no toast appears.
        showToastById(context, ResourceMan.getStringId(context, resName));
    }

    public static void showToastById(Context context, int resId) {
        if (context != null && resId != 0) {
            CommonUtils.showToast(context, context.getString(resId));
        }
    }

    /**
     * Reads a properties file from the app's assets (game.cfg, channel.cfg). A missing or
     * unreadable file gives empty Properties.
     */
    public static Properties readPropertites(Context context, String fileName) {
        Properties properties = new Properties();
        InputStream in = null;
        // The context call sits inside the try, so a null context or a missing file is only logged
        // and an empty Properties is still returned.
        try {
            in = context.getAssets().open(fileName);
            properties.load(in);
        } catch (Exception e) {
            Logger.w("readPropertites " + fileName + " failed: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return properties;
    }

    /** True when called again within 600 ms of the last accepted click. */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: last accepted click at 1000 ms; a call at 1500 returns true and keeps 1000; a
        // call at 1700 returns false and stores 1700. Rejected calls never move the window.
        if (time - lastClickTime < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** An Activity context is running when it is neither finishing nor destroyed. */
    public static boolean isActivityRunning(Context context) {
        if (!(context instanceof Activity)) {
            // A non-Activity context counts as running whenever it is not null.
            return context != null;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Launches the named app; toasts and returns false when it is not installed. */
    public static boolean openApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            CommonUtils.showToast(context, "应用不存在[" + packageName + "]");
            return false;
        }
        // NEW_TASK is required when context is not an Activity; without it, startActivity from
        // such a context throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
