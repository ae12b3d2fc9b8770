/*
 * Gives the full physical display size in pixels from getRealMetrics, which the controller uses to
 * clamp and snap the window.
 */
package com.telderex.micro.floatwindow2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * Filled by whichever getter runs first and then reused by both, so the display is queried
     * only once.
     */
    public static DisplayMetrics metrics;

    public static int getScreenWidth(Context context) {
        if (metrics == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics realMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realMetrics);
            metrics = realMetrics;
        }
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (metrics == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics realMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realMetrics);
            metrics = realMetrics;
        }
        return metrics.heightPixels;
    }
}
