/*
 * Buffers timestamped lines in a static list capped at 200, dropping the oldest line first. flush
 * and sync write the lines at WATER level and empty the buffer, while dump writes them at DEBUG
 * and keeps them. All state is static, so the instance from getInstance carries none of its own.
 */
package com.draletro.core.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Trace console of the start-up steps: lines are kept until flush/sync writes them to the water log.
 */
public class ConsoleLogger {
    private static final String TAG = "ConsoleLogger";
    private static final int MAX_LINES = 200;
    private static ConsoleLogger instance;
    private static final List<String> lines = new ArrayList<>();

    public static synchronized ConsoleLogger getInstance() {
        if (instance == null) {
            instance = new ConsoleLogger();
        }
        return instance;
    }

    public static void log(String msg) {
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) {
                // Removing index 0 shifts the ArrayList, so once 200 lines are held each new line
                // drops the earliest and the size stays at 200.
                lines.remove(0);
            }
            // The prefix is epoch milliseconds at the moment log runs, not when the line is
            // written out.
            lines.add(System.currentTimeMillis() + " " + msg);
        }
    }

    /** Logs and writes at once. */
    public static void print(String msg) {
        log(msg);
        flush();
    }

    public static void flush() {
        List<String> copy;
        synchronized (lines) {
            // Copying and clearing under the lock, then writing outside it, means lines logged
            // during the write land in the emptied list and are neither lost nor written twice.
            copy = new ArrayList<>(lines);
            lines.clear();
        }
        for (String line : copy) {
            VIULogger.water(VIULogger.WATER, TAG, line);
        }
    }

    public static void sync() {
        flush();
    }

    /** Writes the kept lines without dropping them. */
    public static void dump() {
        List<String> copy;
        synchronized (lines) {
            copy = new ArrayList<>(lines);
        }
        for (String line : copy) {
            VIULogger.water(VIULogger.DEBUG, TAG, line);
        }
    }
}
