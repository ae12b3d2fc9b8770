/*
 * Converts bytes to two lower-case hex digits each.
 */
package com.telderex.micro.util;

/**
 * Lower-case hex text of bytes.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Shifting a negative byte sign-extends, so & 0x0f keeps only the high nibble. For -1
            // (0xff) that gives 15, 'f'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
