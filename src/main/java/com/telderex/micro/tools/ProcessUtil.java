/*
 * Tells whether the current process is the application's main one by comparing its name with the
 * package name.
 */
package com.telderex.micro.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Process helpers.
 */
public class ProcessUtil {

    /** True when this process is the application's main process (named as the package). */
    public static boolean isMainProcess(Application application) {
        return application.getPackageName().equals(getProcessName(application));
    }

    private static String getProcessName(Context context) {
        // From API 28 the static Application.getProcessName gives the name directly.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        // Older releases scan the running processes for the entry with this pid.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // When lookup fails, the package name is returned, so isMainProcess then reports true.
        return context.getPackageName();
    }
}
