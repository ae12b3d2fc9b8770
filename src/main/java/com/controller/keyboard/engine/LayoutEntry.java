/*
 * Stores a keyboard layout as an ordered list of rows, and newCopy duplicates the row structure
 * for callers.
 */
package com.controller.keyboard.engine;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keyboard layout.
 * <p/>
 */
public final class LayoutEntry extends ArrayList<RowEntity> {
    public LayoutEntry() {
        super();
    }

    public LayoutEntry(int cap) {
        super(cap);
    }

    public LayoutEntry(Collection<? extends RowEntity> co) {
        super(co);
    }

    /**
     * Support method - create new copy of this layout
     * <p/>
     */
    public LayoutEntry newCopy() {
        final LayoutEntry ret = new LayoutEntry(this.size());
        for (RowEntity key : this) {
            // Copies only the row list; the KeyEntity objects stay shared with this layout.
            ret.add(new RowEntity(key));
        }
        return ret;
    }
}
