/*
 * Builds readable text for Bundles and their values for logs and reports. bundleToString walks the
 * keys and passes each value to valueToString. valueToString calls back into bundleToString for
 * nested bundles, so every level of nesting is written out.
 */
package com.draletro.play.utils;

import android.os.Bundle;

import java.util.Arrays;

/**
 * Text forms of bundles and bundle values for logs and reports.
 */
public class BundleUtils {

    /**
     * "{key=value, ...}" with nested bundles and arrays written out; "null" for a null bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        // Keys come in keySet order, which is not sorted. For example, a=1 and b=int[]{2, 3} give
        // {a=1, b=[2, 3]}, or the same pairs in the other order.
        for (String key : bundle.keySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            // A null value comes back as a null String, and append writes it as null.
            sb.append(key).append('=').append(valueToString(bundle.get(key)));
        }
        return sb.append('}').toString();
    }

    /**
     * A value as text: null stays null, bundles and arrays are written out, anything else uses
     * toString().
     */
    public static String valueToString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Bundle) {
            return bundleToString((Bundle) value);
        }
        // deepToString writes out nested arrays, but a Bundle inside an Object[] is printed with
        // its own toString.
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.toString((long[]) value);
        }
        if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        }
        if (value instanceof boolean[]) {
            return Arrays.toString((boolean[]) value);
        }
        if (value instanceof float[]) {
            return Arrays.toString((float[]) value);
        }
        if (value instanceof double[]) {
            return Arrays.toString((double[]) value);
        }
        // Arrays of other element types, such as short[] or char[], end up here and print as their
        // type and hash.
        return value.toString();
    }
}
