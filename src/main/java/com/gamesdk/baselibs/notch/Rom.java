/*
 * Tells whether the device's manufacturer or brand equals a given maker name, ignoring case.
 */
package com.gamesdk.baselibs.notch;

import android.os.Build;

/**
 * Phone maker checks.
 */
public class Rom {

    private static boolean is(String maker) {
        // maker is the receiver, so a null MANUFACTURER or BRAND gives false instead of throwing.
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }
}
