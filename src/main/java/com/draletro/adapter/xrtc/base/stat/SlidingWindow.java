/*
 * Bounded queue of recent values kept in an ArrayDeque; add and iterator lock the same object.
 */
package com.draletro.adapter.xrtc.base.stat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the last capacity values, oldest first.
 */
public class SlidingWindow<T> implements Iterable<T> {
    private final int capacity;
    private final ArrayDeque<T> values = new ArrayDeque<>();

    public SlidingWindow(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T value) {
        // Evicts before appending, so with capacity 2 the window [a, b] plus c becomes [b, c].
        if (values.size() == capacity) {
            values.pollFirst();
        }
        values.addLast(value);
    }

    /**
     * Iterates over a copy, so adding while iterating is safe.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<>(values).iterator();
    }
}
