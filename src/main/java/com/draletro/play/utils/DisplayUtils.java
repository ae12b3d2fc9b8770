/*
 * Clamps a settings value into 0..255; for example, -5 gives 0 and 300 gives 255.
 */
package com.draletro.play.utils;

/**
 * Display value helpers for the cloud picture settings.
 */
public class DisplayUtils {

    /**
     * Clamps a value to the 0..255 range of one byte field of the YUV settings packet.
     */
    public static int toPixels(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
