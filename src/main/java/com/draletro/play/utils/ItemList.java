/*
 * Holds an Item type with an integer order and a float weight, plus two comparators built in a
 * static block: one orders items by the difference of their order values, the other by ascending
 * weight.
 */
package com.draletro.play.utils;

import java.util.ArrayList;
import java.util.Comparator;

public class ItemList {

    static {
        new Comparator<Item>() {
            @Override
            public int compare(final Item item, final Item item2) {
                return item.order - item2.order;
            }
        };
        new Comparator<Item>() {
            @Override
            public int compare(final Item item, final Item item2) {
                // Every comparison with NaN is false, so a NaN weight compares equal to any other
                // weight.
                if (item.weight < item2.weight) {
                    return -1;
                }
                if (item2.weight < item.weight) {
                    return 1;
                }
                return 0;
            }
        };
    }


    public ItemList(final int n) {
        new ArrayList<Item>();
    }

    public static class Item {
        public int order;
        public float weight;

        private Item() {

        }
    }
}
