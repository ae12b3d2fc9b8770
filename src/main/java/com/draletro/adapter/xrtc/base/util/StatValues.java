/*
 * Static clamps applied to raw stats counters, one for each numeric type.
 */
package com.draletro.adapter.xrtc.base.util;

/**
 * Cleans counters read from a stats report: negative values (and NaN or infinite ones) become 0.
 */
public class StatValues {

    public static int toInt(int value) {
        return value < 0 ? 0 : value;
    }

    public static long toLong(long value) {
        return value < 0 ? 0 : value;
    }

    public static float toFloat(double value) {
        // NaN fails every comparison, so it needs its own test; value < 0 alone would let it
        // through.
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
            return 0f;
        }
        // The cast keeps only about seven significant digits of the double.
        return (float) value;
    }
}
