/*
 * Gives monotonic time readings derived from System.nanoTime by integer division, so the values
 * are only meaningful as differences between readings.
 */
package com.draletro.lpestimate.util;

/**
 * Monotonic time (System.nanoTime) in several units; the players compare these values with each
 * other, never with wall-clock time.
 */
public class Clock {

    public static long nowMs() {
        // Division truncates, so 2,500,000 ns gives 2 ms.
        return System.nanoTime() / 1000000L;
    }

    public static long nowUs() {
        return System.nanoTime() / 1000L;
    }

    public static long nowMicros() {
        return nowUs();
    }
}
