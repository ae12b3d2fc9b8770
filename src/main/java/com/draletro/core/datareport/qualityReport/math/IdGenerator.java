/*
 * Holds statistics over sample lists, plus one process-wide counter for ids. Each statistic first
 * copies its input into a new list, so sorting never reorders the caller's list. An empty input
 * gives 0 or an empty list.
 */
package com.draletro.core.datareport.qualityReport.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sample statistics of the quality reports and the ids that key their per-second entries.
 */
public class IdGenerator {
    /**
     * Starts at 0, so the first id is 1. After Integer.MAX_VALUE increments it wraps to
     * Integer.MIN_VALUE.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    public static int nextId() {
        return counter.incrementAndGet();
    }

    public static int next() {
        return nextId();
    }

    /** The whole-number average of the samples (0 for none). */
    public static int count(List<Long> values) {
        List<Long> copy = new ArrayList<>(values);
        if (copy.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (Long v : copy) {
            sum += v;
        }
        // Integer division truncates: [1, 2] gives 3 / 2 = 1, while percentileValue on the same
        // numbers gives 2.
        return (int) (sum / copy.size());
    }

    public static double mean(List<Integer> values) {
        List<Integer> copy = new ArrayList<>(values);
        if (copy.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Integer v : copy) {
            sum += v;
        }
        return sum / copy.size();
    }

    /** The mean rounded to a whole number. */
    public static int percentileValue(List<Integer> values) {
        // Math.round rounds halves upward: a mean of 1.5 gives 2, and a mean of -1.5 gives -1.
        return (int) Math.round(mean(values));
    }

    public static int median(List<Integer> values) {
        List<Integer> copy = new ArrayList<>(values);
        if (copy.isEmpty()) {
            return 0;
        }
        Collections.sort(copy);
        // For an even count this picks the upper middle value: [1, 2, 3, 4] gives index 2, which
        // is 3, not 2.5.
        return copy.get(copy.size() / 2);
    }

    /**
     * The lowest share of the samples, sorted ascending: 0.99 keeps the lowest 99% (at least one),
     * so its last element is the 99th percentile.
     */
    public static List<Integer> topPercentile(List<Integer> values, float percentile) {
        List<Integer> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return new ArrayList<>(copy.subList(0, keep(copy.size(), percentile)));
    }

    public static List<Long> topLongPercentile(List<Long> values, float percentile) {
        List<Long> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return new ArrayList<>(copy.subList(0, keep(copy.size(), percentile)));
    }

    private static int keep(int size, float percentile) {
        if (size == 0 || percentile <= 0) {
            return 0;
        }
        if (percentile >= 1) {
            return size;
        }
        // Examples: size 3 at 0.5 gives ceil(1.5) = 2 kept, size 10 at 0.5 keeps 5, and size 1 at
        // 0.01 still keeps 1.
        return Math.max(1, (int) Math.ceil(size * percentile));
    }
}
