/*
 * Reads integer counters from the shared preferences held by PrefsManager.
 */
package com.telderex.micro.stats;

import com.telderex.micro.prefs.PrefsManager;

/**
 * Counters kept in the analytics preferences.
 */
public class CounterStore {
    /** The stored count, 0 when never written. */
    public static int get(String key) {
        // A missing key reads as 0, so counters start from zero without setup.
        return PrefsManager.getInstance().preferences.getInt(key, 0);
    }
}
