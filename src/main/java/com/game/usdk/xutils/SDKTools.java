/*
 * Static helpers that read the app's manifest meta-data, find a process name by pid, test for
 * blank strings and load properties files from assets; each one returns an empty or null value
 * instead of throwing.
 */
package com.game.usdk.xutils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

    /**
     * The application's manifest meta-data; an empty Bundle when there is none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Name of the process with this pid, or null when it cannot be found.
     */
    public static String getProcessName(int pid) {
        // On Android P and later the current process's name comes from Application.getProcessName;
        // other pids, and older versions, read /proc/<pid>/cmdline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()) {
            return Application.getProcessName();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            // cmdline separates its arguments with NUL characters; turning them into spaces and
            // trimming drops the trailing padding.
            return line == null ? null : line.replace((char) 0, ' ').trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNullOrEmpty(String s) {
        // True for null, for "" and for strings made only of whitespace, such as "  ".
        return TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim());
    }

    /**
     * Reads a properties file from the assets; an empty map when it is missing.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        Map<String, String> result = new HashMap<>();
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(in);
            for (String name : properties.stringPropertyNames()) {
                // Values are trimmed, but keys stay as Properties parsed them.
                result.put(name, properties.getProperty(name).trim());
            }
        } catch (Exception e) {
            // A missing or unreadable file fails inside load, before any put, so the returned map
            // is empty.
            com.game.usdk.xutils.tools.log.LoggerU.w("no asset config " + fileName);
        }
        return result;
    }
}
