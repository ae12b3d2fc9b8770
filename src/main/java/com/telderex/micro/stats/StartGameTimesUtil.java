/*
 * Increments the exit counter stored in PrefsManager's preferences by reading through
 * CounterStore.
 */
package com.telderex.micro.stats;

import com.telderex.micro.prefs.PrefsManager;

/**
 * Counts the times the game was left from the small window, in the analytics preferences.
 */
public class StartGameTimesUtil {
    public static void onExitGame() {
        // A missing key reads as 0, so the first exit stores 1.
        int total = CounterStore.get("key_exit_game_total") + 1;
        PrefsManager.getInstance().preferences.edit().putInt("key_exit_game_total", total).apply();
    }
}
