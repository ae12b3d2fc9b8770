/*
 * Watches for a given package to appear on the device, and once it does, queues an
 * InstallSuccessTask on the main thread. startDetection checks at once: if the app is already
 * present, the task runs after ten seconds. Otherwise a Timer checks every five seconds, starting
 * five seconds in, until the package shows up. The shared-preferences flag "apk-installed" records
 * that an install was seen, so "install_completed" is sent only for a detection not already
 * recorded there. pollTimer is created in the constructor and set to null once the package is
 * found.
 */
package com.telderex.micro.apkinstall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.YikeLog;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class ApkInstallDetector {

    public Context context;
    public String targetPackage;
    public InstallListener listener;
    public Timer pollTimer;
    /**
     * Written by the timer thread and read on each tick; once it is true, later ticks do nothing.
     */
    public boolean installed;
    public boolean wasInstalledBefore;

    public void startDetection(String packageName) {
        installed = isAppInstalled(context, packageName);
        // The flag is stored as the string "true"; a null or any other value reads as false.
        wasInstalledBefore = String.valueOf(true).equalsIgnoreCase(SharedPrefs.get("apk-installed"));
        if (installed) {
            AppExecutors2.getMainThreadExecutor().mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppExecutors2.getMainThreadExecutor().execute(new InstallSuccessTask(ApkInstallDetector.this));
                }
            }, 10000);
        } else {
            YikeLog.debug("ApkInstallDetector", "start: " + packageName);
            targetPackage = packageName;
            pollTimer.schedule(new TimerTask() {
                public void run() {
                    if (!installed) {
                        installed = isAppInstalled(context, targetPackage);
                        // The event fires only when this poll is the first to see the package and
                        // no earlier detection was saved in preferences.
                        if (!wasInstalledBefore && installed) {
                            EventTrack.event("install_completed");
                        }
                        if (installed) {
                            SharedPrefs.set("apk-installed", String.valueOf(true));
                            wasInstalledBefore = true;
                            AppExecutors2.getMainThreadExecutor().execute(new InstallSuccessTask(ApkInstallDetector.this));
                            // Cancelling stops the five-second ticks after the first success, so
                            // the success task is queued once per detection.
                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer = null;
                            }
                        }
                    }
                }
            }, 5000, 5000);
        }
    }

    public interface InstallListener {

    }

    public ApkInstallDetector(Context context, InstallListener listener) {
        this.context = context;
        this.listener = listener;
        pollTimer = new Timer();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean appInstalled = false;
        // The host app's own package name, and a null or empty name, always give false.
        if (!context.getPackageName().equals(packageName)) {
            if (!TextUtils.isEmpty(packageName)) {
                final PackageManager packageManager = context.getPackageManager();
                try {
                    if (packageManager.getPackageInfo(packageName, 1) != null) {
                        appInstalled = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    YikeLog.error("ApkInstallDetector", "isAppInstalled exception： " + e
                            + ", " + packageName);
                }
            }
        }
        return appInstalled;
    }
}
