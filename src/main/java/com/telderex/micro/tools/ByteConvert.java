/*
 * Byte-level conversion helper.
 */
package com.telderex.micro.tools;

/**
 * Byte helpers.
 */
public class ByteConvert {
    /** A copy with the high and low nibble of each byte swapped, e.g. 0x3A becomes 0xA3. */
    public static byte[] swapHighLow(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff gives 0 to 255, so b >> 4 cannot sign-extend. For byte 0xF0 (-16),
            // b is 240, the low nibble 0 moves up and the high nibble 15 moves down, giving 0x0F.
            int b = data[i] & 0xff;
            out[i] = (byte) (((b & 0x0f) << 4) | (b >> 4));
        }
        return out;
    }
}
