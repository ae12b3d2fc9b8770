/*
 * Plain bean that IGamePadService returns from getSupportMode and getCurrentVirtualType and
 * accepts in setVirtualControlType.
 */
package com.controller.input.virtualController.entity;

/** A pad mode offered to the host: its number and name. */
public class ProvideVirtualControlEntity {
    private int mode;
    private String name;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
