/*
 * Null-safe emptiness and content equality for any CharSequence, stack traces as text, readable
 * text for objects including primitive and nested arrays, and a key=value line built from a map.
 */
package com.draletro.core.common.log.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

/**
 * String helpers of the log printers.
 */
public class LogUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // The same reference, including both being null, counts as equal. Otherwise lengths are
        // compared before building Strings, so a String and a StringBuilder with the same
        // characters are equal.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes causes and suppressed exceptions, so the text spans several
        // lines.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        // Non-arrays use their own toString; arrays go through the Arrays helpers because an
        // array's toString gives only its type and hash.
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        if (object instanceof boolean[]) return Arrays.toString((boolean[]) object);
        if (object instanceof byte[]) return Arrays.toString((byte[]) object);
        if (object instanceof char[]) return Arrays.toString((char[]) object);
        if (object instanceof short[]) return Arrays.toString((short[]) object);
        if (object instanceof int[]) return Arrays.toString((int[]) object);
        if (object instanceof long[]) return Arrays.toString((long[]) object);
        if (object instanceof float[]) return Arrays.toString((float[]) object);
        if (object instanceof double[]) return Arrays.toString((double[]) object);
        // Object[] also covers String[] and nested arrays, and deepToString renders int[][]
        // {{1,2},{3}} as [[1, 2], [3]].
        if (object instanceof Object[]) return Arrays.deepToString((Object[]) object);
        return "Couldn't find a correct type for the object";
    }

    /** One record line: key=value pairs joined by '&'. */
    public static String formatParams(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Locks on the map itself, which is the lock a Collections.synchronizedMap requires a
        // caller to hold while iterating it.
        synchronized (params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first, so an empty map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Pairs follow the map's iteration order, and a null value prints as "null"; a
                // LinkedHashMap of a=1 then b=2 gives "a=1&b=2".
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
