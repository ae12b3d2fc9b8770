/*
 * Small static screen helpers: a fixed width-over-height ratio per stream quality level, the
 * current display size in pixels, an activity window's display metrics, and a whitespace stripper.
 */
package com.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.draletro.play.api.PlayQualityLevel;

/** Screen sizes and stream aspect ratios. */
public class SyUtils {
    /** Width over height of the stream at the given level. */
    public static double getAspectRatio(PlayQualityLevel level) {
        // A null level throws here, because a switch on an enum dereferences it.
        switch (level) {
            case P360:
                return 640.0 / 360.0;
            case P480:
                return 854.0 / 480.0;
            case P1080:
                return 1920.0 / 1080.0;
            case P1440:
                return 2560.0 / 1440.0;
            case P4K:
                return 3840.0 / 2160.0;
            // P720 and any level not listed get 1280/720 ≈ 1.778; every listed level is 16:9
            // except P480, whose 854/480 ≈ 1.779.
            case P720:
            default:
                return 1280.0 / 720.0;
        }
    }

    public static int getResolutionWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getResolutionHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Drops spaces, tabs and line breaks, so a message fits one log line. */
    public static String replaceBlank(String str) {
        // \s already covers tabs and line breaks, and \s* matching empty strings changes nothing,
        // so every whitespace character goes: "a b\n" becomes "ab".
        return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
    }

    public static DisplayMetrics getSystemUi(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
