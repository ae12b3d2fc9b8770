package com.draletro.core.utils;

import android.os.Build;

/**
 * Build facts of the device for the log header.
 */
public class CommonUtils {
    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }
}
