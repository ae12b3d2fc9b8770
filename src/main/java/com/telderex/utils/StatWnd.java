/*
 * Generic synchronized FIFO whose long size is clamped to the range 1 to Integer.MAX_VALUE: 0
 * gives 1, and 5000000000 gives Integer.MAX_VALUE. getItems returns a snapshot that later adds do
 * not change.
 */
package com.telderex.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Sliding window that keeps the last {@code size} items.
 */
public class StatWnd<T> {
    private final int size;
    private final LinkedList<T> items = new LinkedList<>();

    public StatWnd(long size) {
        this.size = (int) Math.max(1, Math.min(size, Integer.MAX_VALUE));
    }

    public synchronized void add(T item) {
        items.addLast(item);
        while (items.size() > size) {
            items.removeFirst();
        }
    }

    /** A copy of the items, oldest first. */
    public synchronized List<T> getItems() {
        return new ArrayList<>(items);
    }
}
