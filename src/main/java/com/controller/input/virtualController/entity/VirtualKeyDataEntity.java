/*
 * Plain holder. Because cmd is a list, one key can carry several commands, and CombineKeyEntity
 * repeats its viewType, cmd and name shape.
 */
package com.controller.input.virtualController.entity;

import java.util.List;

/** What a key is and sends: its view type, commands, label and images. */
public class VirtualKeyDataEntity {
    public int viewType;
    public List<Integer> cmd;
    public String name;
    public String desc;
    public String bgN;
    public String bgH;
    public String src;
    public int pressMode;
    public int pressMoveAction;
    public int doubleClick;
    public int isScreenJoystick;
}
