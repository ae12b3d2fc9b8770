package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.VideoLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decode times collected over one codec test run, one item per finished clip.
 */
public class CodecEstimateResult {

    private final List<Item> items = new ArrayList<>();

    public synchronized void addItem(Item item) {
        items.add(item);
    }

    public synchronized List<Item> getModel() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public String toString() {
        return "CodecEstimateResult" + getModel();
    }

    public static class Item {
        /**
         * Null when the clip name gave no known level.
         */
        public final VideoLevel level;
        public final int decodeMs;

        public Item(VideoLevel level, int decodeMs) {
            this.level = level;
            this.decodeMs = decodeMs;
        }

        @Override
        public String toString() {
            return level + ":" + decodeMs + "ms";
        }
    }
}
