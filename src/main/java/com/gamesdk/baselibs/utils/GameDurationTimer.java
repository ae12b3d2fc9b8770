/*
 * One static tick runnable on the main looper drives every registered instance once per second.
 * The static gameDuration counter grows only on ticks where the foreground flag is true;
 * onActivityResume and onActivityPause set that flag. Each instance counts its own elapsed seconds
 * and calls its listener when they reach its period. enable(true) must come before start(). start
 * resets all counts; stop only halts the ticks and leaves counts and registered timers in place.
 */
package com.gamesdk.baselibs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Game-time counter. Once enabled and started (at login) it ticks every second on the main
 * looper; seconds count as game time only while the game activity is resumed. Each added timer
 * is told every period seconds: its period, the game time so far and whether the game is in the
 * foreground. stop() ends the count (logout, exit).
 */
public class GameDurationTimer {

    public interface OnGameDurationListener {
        void onGameDuration(int period, int duration, boolean inForeground);
    }

    /**
     * Shared by all instances and never emptied here, so a timer added once keeps firing across
     * stop and start.
     */
    private static final List<GameDurationTimer> timers = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean enabled = false;
    private static boolean running = false;
    /**
     * Starts true so seconds count before the first resume or pause call.
     */
    private static boolean inForeground = true;
    private static int gameDuration = 0;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop does nothing and does not repost itself.
            if (!running) {
                return;
            }
            if (inForeground) {
                gameDuration++;
            }
            // Iterates over a copy so a listener that adds a timer during its callback does not
            // break the loop.
            for (GameDurationTimer timer : new ArrayList<>(timers)) {
                timer.onSecond();
            }
            // Reposted after the work is done, so each tick comes slightly more than one second
            // after the last.
            handler.postDelayed(this, 1000);
        }
    };

    private final int period;
    private final OnGameDurationListener listener;
    private int elapsed = 0;

    public GameDurationTimer(int periodSec, OnGameDurationListener listener) {
        this.period = periodSec;
        this.listener = listener;
    }

    private void onSecond() {
        elapsed++;
        // Example: period 60 fires on the 60th tick after start and then every 60 ticks; a period
        // of 0 or less never fires.
        if (period > 0 && elapsed >= period) {
            elapsed = 0;
            if (listener != null) {
                listener.onGameDuration(period, gameDuration, inForeground);
            }
        }
    }

    public static void enable(boolean enable) {
        enabled = enable;
        if (!enable) {
            stop();
        }
    }

    public static synchronized void addTimer(GameDurationTimer timer) {
        if (timer != null) {
            timers.add(timer);
        }
    }

    public static void start() {
        // Disabled or already running: nothing happens, so repeated logins do not stack ticks.
        if (!enabled || running) {
            return;
        }
        running = true;
        // Start resets game time and every instance's elapsed count, so each session counts from
        // zero.
        gameDuration = 0;
        for (GameDurationTimer timer : timers) {
            timer.elapsed = 0;
        }
        handler.postDelayed(tick, 1000);
    }

    public static void stop() {
        // Counts are kept here; the next start sets them to zero.
        running = false;
        handler.removeCallbacks(tick);
    }

    public static void onActivityResume() {
        inForeground = true;
    }

    public static void onActivityPause() {
        inForeground = false;
    }
}
