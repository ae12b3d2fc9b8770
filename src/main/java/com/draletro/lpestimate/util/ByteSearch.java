/*
 * Finds the first occurrence of a byte pattern in a buffer with the Knuth-Morris-Pratt method, and
 * joins leading slices of two byte arrays.
 */
package com.draletro.lpestimate.util;

/**
 * KMP算法
 */
public class ByteSearch {
    // 生成失败表
    private static int[] buildFailureTable(byte[] pattern) {
        // At least two slots, so the fixed writes to indexes 0 and 1 fit even for patterns of
        // length 0 or 1.
        int[] table = new int[Math.max(pattern.length, 2)];
        table[0] = -1;
        table[1] = 0;
        int i = 2;
        int j = 0;
        while (i < pattern.length) {
            if (pattern[i - 1] == pattern[j]) {
                j++;
                table[i] = j;
                i++;
            } else if (j != 0) {
                j = table[j];
            } else {
                table[i] = 0;
                i++;
            }
        }
        return table;
    }

    // 执行查找
    public static int indexOf(byte[] data, byte[] pattern) {
        int[] table = buildFailureTable(pattern);

        int i = 0;
        int j = 0;
        while (i < data.length && j < pattern.length) {
            // A value of -1 from the table means no prefix can be reused, so both indexes advance.
            if (j == -1 || data[i] == pattern[j]) {
                i++;
                j++;
            } else {
                j = table[j];
            }
        }
        // An empty pattern matches at once and yields 0.
        if (j == pattern.length) {
            return i - j;
        }
        return -1;
    }

    // 字节数组拼接
    public static byte[] concat(byte[] a, byte[] b, int aDataLen, int bDataLen) {
        byte[] c = new byte[aDataLen + bDataLen];
        System.arraycopy(a, 0, c, 0, aDataLen);
        System.arraycopy(b, 0, c, aDataLen, bDataLen);
        return c;
    }
}
