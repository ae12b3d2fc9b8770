/*
 * Mutable bean for one device; index and slot start at 0 and name at null until their setters run.
 */
package com.draletro.core.api;

/**
 * A local input device (controller) known to the session: its controller number, name and slot.
 */
public class InputEntity {
    private int index;
    private String name;
    private int slot;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        // A name that was never set prints as "null", since string concatenation renders a null
        // reference that way.
        return "InputEntity{index=" + index + ", name=" + name + ", slot=" + slot + "}";
    }
}
