/*
 * Static Android helpers for version and metadata lookup, package checks, display metrics,
 * soft-keyboard control, file-size formatting, random digit strings, and launching the APK
 * installer or the overlay-permission screen. Each method works alone on the Context or Activity
 * it is given and keeps no state. Lookups that hit a missing package return a default (0, null, an
 * empty string or false) instead of throwing. Version-dependent paths branch on
 * Build.VERSION.SDK_INT: API 23 for overlay checks, 24 for content URIs and 30 for display access.
 */
package com.telderex.micro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class SystemUtils {

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 there is no runtime overlay permission to check, so the method reports it
        // as granted.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static String createRandomText(int length) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        // Each character is one of the ten digits. A length of 0 or less yields an empty string.
        for (int i = 0; i < length; i++)
            stringBuffer.append("0123456789".charAt(random.nextInt(10)));
        return stringBuffer.toString();
    }

    public static String formatFileSize(long bytes) {
        // Scales down from gigabytes. 1536 bytes gives about 1.43e-6 GB, then about 0.0015 MB,
        // then 1.5 KB, so the result is 1.50KB. 500 bytes stays below 1 KB and returns 500B.
        double d = bytes / 1024.0 / 1024.0 / 1024.0;
        if (d < 1.0) {
            d *= 1024.0;
            if (d < 1.0) {
                d *= 1024.0;
                if (d < 1.0)
                    return bytes + "B";
                // Locale.CHINA fixes the decimal separator to a dot regardless of device locale.
                // Negative sizes stay below 1 at every step and print as raw bytes.
                return String.format(Locale.CHINA, "%.2f", new Object[] { Double.valueOf(d) }) + "KB";
            }
            return String.format(Locale.CHINA, "%.2f", new Object[] { Double.valueOf(d) }) + "MB";
        }
        return String.format(Locale.CHINA, "%.2f", new Object[] { Double.valueOf(d) }) + "GB";
    }

    public static String getMetaData(Context context, String key) {
        String str = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Without GET_META_DATA metaData stays null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    Object object = applicationInfo.metaData.get(key);
                    // Any value type is returned through toString, so numeric meta-data comes back
                    // as its decimal text, and an absent key gives an empty string.
                    return (object == null) ? str : object.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        return str;
    }

    public static int getVersionCode(Context context) {
        int i = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Stays 0 if the package lookup throws.
            i = packageInfo.versionCode;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    public static String getVersionName(Context context) {
        String str = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            str = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        return str;
    }

    public static DisplayMetrics getWindowDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display disp;
        // From API 30 the display comes from the context itself, which must be associated with a
        // display, such as an Activity. Earlier versions use the window manager's default display.
        if (Build.VERSION.SDK_INT >= 30) {
            disp = context.getDisplay();
        } else {
            disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        // getRealMetrics gives the full physical display size, including areas covered by system
        // bars.
        disp.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        // The app's own package always reports false. A null or empty name also ends as false,
        // because equals(null) is false and isEmpty then rejects the name.
        if (context.getPackageName().equals(packageName))
            return false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which maps to false.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return (packageInfo != null);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                return false;
            }
        }
        return false;
    }

    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public static void toInstallApk(Activity activity, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            // Needed for the installer to read a content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // This authority must match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws IllegalArgumentException.
            String str = activity.getPackageName() + ".micro.fileprovider";
            uri = FileProvider.getUriForFile(activity, str, file);
        } else {
            LogUtil.d("SystemUtils", Uri.fromFile(file).toString());
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A missing installer activity or other launch failure is only logged.
        try {
            activity.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void toOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        // The result arrives in the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
