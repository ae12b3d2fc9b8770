/*
 * Static throttle shared by every caller in the process. It uses elapsedRealtime, so wall-clock
 * changes do not affect it, and a rejected call does not restart the interval.
 */
package com.telderex.utils;

import android.os.SystemClock;

/**
 * Time throttle: antiShake() is true at most once per interval.
 */
public class FastClickUtils {
    private static final long INTERVAL_MS = 500;
    private static long lastTime;

    public static synchronized boolean antiShake() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime >= INTERVAL_MS) {
            lastTime = now;
            return true;
        }
        return false;
    }
}
