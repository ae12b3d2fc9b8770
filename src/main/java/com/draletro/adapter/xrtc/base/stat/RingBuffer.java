/*
 * Circular array of up to capacity items, where start indexes the oldest and size counts those
 * held. The i-th oldest therefore sits at (start + i) % capacity, and add and toList share this
 * state under the buffer's lock.
 */
package com.draletro.adapter.xrtc.base.stat;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-size buffer that overwrites its oldest entry when full.
 */
public class RingBuffer<T> {
    private final Object[] items;
    private int start;
    private int size;

    public RingBuffer(int capacity) {
        items = new Object[capacity];
    }

    public synchronized void add(T item) {
        if (size < items.length) {
            items[(start + size) % items.length] = item;
            size++;
        } else {
            // When full, the oldest slot is overwritten and start moves on: capacity 3 holding
            // a,b,c, after adding d, reads back b,c,d.
            items[start] = item;
            start = (start + 1) % items.length;
        }
    }

    /**
     * The entries oldest first, as a new list.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<T> toList() {
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) items[(start + i) % items.length]);
        }
        return list;
    }
}
