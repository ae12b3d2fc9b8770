/*
 * Thin wrappers over the JDK reverseBytes methods, plus two hex formatters that map each byte to
 * two upper-case digits through a lookup table. Each swap method and its reverse counterpart call
 * the same JDK method, so they give identical results.
 */
package com.draletro.core.utils;

/**
 * Byte-order swaps between the stream's little-endian fields and Java's big-endian buffers, and
 * byte dumps for logs.
 */
public class ByteOrderUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static short swapShort(short value) {
        // Reversing bytes undoes itself, so one call converts both ways: 0x1234 becomes 0x3412 and
        // back.
        return Short.reverseBytes(value);
    }

    public static int swapInt(int value) {
        return Integer.reverseBytes(value);
    }

    public static long swapLong(long value) {
        return Long.reverseBytes(value);
    }

    public static short reverseShort(short value) {
        return Short.reverseBytes(value);
    }

    public static int reverseBytes(int value) {
        return Integer.reverseBytes(value);
    }

    public static long reverseBytes(long value) {
        return Long.reverseBytes(value);
    }

    /** Upper-case hex, no separators ("" for null). */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The byte is signed and the shift extends its sign, so the mask keeps only the high
            // nibble. For (byte)0xAB this gives 0xA, then 0xB, writing "AB".
            out[i * 2] = HEX[(data[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[data[i] & 0xF];
        }
        return new String(out);
    }

    /** Hex bytes separated by spaces ("" for null). */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "";
        }
        // Three chars per byte covers two digits and a separator. The first byte gets no leading
        // space, so three bytes print as "01 02 03".
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(HEX[(data[i] >> 4) & 0xF]).append(HEX[data[i] & 0xF]);
        }
        return sb.toString();
    }
}
