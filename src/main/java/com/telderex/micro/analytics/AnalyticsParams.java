/*
 * Packs positional values into a Bundle under param1, param2 and so on, and adds two thin helpers
 * over other classes.
 */
package com.telderex.micro.analytics;

import android.os.Bundle;

import com.telderex.micro.core.MicroAppUtils;

/**
 * Event parameters built from plain values: the values go under "param1", "param2", ... in order,
 * as int, long, boolean or string.
 */
public class AnalyticsParams {

    public static Bundle build(Object... values) {
        Bundle bundle = new Bundle();
        // Index i maps to key "param" + (i + 1), so the first value lands under param1.
        for (int i = 0; i < values.length; i++) {
            String key = "param" + (i + 1);
            Object value = values[i];
            // Integer, Long and Boolean keep their type. Any other value, null included, goes
            // through String.valueOf, so null becomes "null" and 3.5 becomes "3.5".
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    public static Bundle buildParams(int first, int second) {
        // Both ints are boxed as Integer, so (4, 9) gives int param1=4 and int param2=9.
        return build(first, second);
    }

    /** Sends the app_exit event with the minutes since start. */
    public static void reportExit() {
        MicroAppUtils.appExitStatics();
    }
}
