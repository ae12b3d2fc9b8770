/*
 * Treats null and zero-length strings as empty; a string of only spaces is not empty.
 */
package com.gamesdk.baselibs.utils;

/**
 * Null-safe emptiness checks for strings.
 */
public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
