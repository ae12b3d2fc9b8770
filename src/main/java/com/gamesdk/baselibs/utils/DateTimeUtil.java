/*
 * Second-based time helpers for timestamps and countdown displays.
 */
package com.gamesdk.baselibs.utils;

/**
 * Unix time and millisecond-to-second conversion.
 */
public class DateTimeUtil {

    /** Seconds since the epoch. */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000;
    }

    /** Whole seconds left in a countdown, rounded up: 1500 ms gives 2. */
    public static long getSecond(long millis) {
        // 0 gives 0; a negative input rounds toward zero, so -500 gives 0.
        return (millis + 999) / 1000;
    }
}
