/*
 * Small string helper providing an equality test that accepts null on either side.
 */
package com.draletro.lpestimate.util;

public class StringUtil {

    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
