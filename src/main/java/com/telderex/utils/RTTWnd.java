/*
 * Bounded FIFO of int samples whose methods are all synchronized, so one thread can add while
 * others read. add drops the oldest samples once the size is over capacity.
 */
package com.telderex.utils;

import java.util.LinkedList;

/**
 * Window of the last {@code capacity} RTT (or loss) samples.
 */
public class RTTWnd {
    private final int capacity;
    private final LinkedList<Integer> values = new LinkedList<>();

    public RTTWnd(int capacity) {
        // A capacity below 1 is raised to 1, so the window always keeps the latest sample.
        this.capacity = Math.max(1, capacity);
    }

    public synchronized void add(int value) {
        values.addLast(value);
        while (values.size() > capacity) {
            values.removeFirst();
        }
    }

    /** Average of the last 20 samples at most; -1 while the window is empty. */
    public synchronized float getAvg20() {
        if (values.isEmpty()) {
            return -1;
        }
        int n = Math.min(20, values.size());
        long sum = 0;
        // Sums only the newest n entries; with 25 samples, those are indices 5 to 24. The long sum
        // cannot overflow int.
        for (int i = values.size() - n; i < values.size(); i++) {
            sum += values.get(i);
        }
        return (float) sum / n;
    }

    /** Largest sample; 0 while the window is empty. */
    public synchronized int getMaxValue() {
        int max = 0;
        for (int v : values) {
            max = Math.max(max, v);
        }
        return max;
    }
}
