/*
 * Number helpers that turn strings or arbitrary objects into primitives, falling back to a default
 * or to 0 instead of throwing. Only findMaxValue throws, and only on null or empty input.
 */
package com.telderex.micro.tools;

import android.text.TextUtils;

public class MathUtils {

    public static int findMaxValue(int... arr) {
        if (arr == null || arr.length == 0) {
            throw new IllegalArgumentException("arr can not be empty");
        }
        int maxValue = arr[0];
        for (int i = 1; i < arr.length; i++) {
            maxValue = Math.max(maxValue, arr[i]);
        }
        return maxValue;
    }

    public static boolean parseBoolean(String boolStr, boolean defaultValue) {
        boolean ret = defaultValue;
        // Boolean.parseBoolean never throws and returns true only for "true" in any letter case,
        // so parseBoolean("yes", true) gives false; the default applies only to null or "".
        if (TextUtils.isEmpty(boolStr)) {
            return ret;
        }
        try {
            ret = Boolean.parseBoolean(boolStr);
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }

    /**
     * Null and malformed text both return 0, so a result of 0 cannot tell a parse failure from a
     * real zero.
     */
    public static float parseFloat(String s) {
        float ret = 0;
        try {
            ret = Float.parseFloat(s);
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }

    public static int parseInt(String s, int defaultValue) {
        int ret = defaultValue;
        try {
            // Only plain integer text parses: "12.5" or " 7" return defaultValue.
            ret = Integer.parseInt(s);
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }

    public static long parseLong(String s) {
        long ret = 0;
        try {
            ret = Long.parseLong(s);
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }

    public static float toFloat(Object o) {
        float number = 0;
        if (o != null) {
            // Other boxed types go through toString, so an Integer 3 becomes "3" and then 3.0f.
            if (o instanceof Float) {
                number = (float) o;
            } else {
                number = MathUtils.parseFloat(o.toString());
            }
        }
        return number;
    }

    public static int toInt(Object o) {
        int number = 0;
        if (o != null) {
            // Non-Integer values parse through toString. A Long 5 gives 5, but a Double 12.9 gives
            // "12.9", which fails and returns 0; values outside int range also give 0.
            if (o instanceof Integer) {
                number = (int) o;
            } else {
                number = MathUtils.parseInt(o.toString(), 0);
            }
        }
        return number;
    }

    public static long toLong(Object o) {
        long number = 0;
        if (o != null) {
            // Same toString fallback: a Double 2.0 prints as "2.0" and yields 0, not 2.
            if (o instanceof Long) {
                number = (long) o;
            } else {
                number = MathUtils.parseLong(o.toString());
            }
        }
        return number;
    }
}
