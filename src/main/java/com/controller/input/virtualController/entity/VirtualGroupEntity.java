/*
 * Plain data holder with no logic apart from toString.
 */
package com.controller.input.virtualController.entity;

import java.util.List;

/** One pad layout (a mode): the keys it shows. Also the schema of simple.json and of saved layouts. */
public class VirtualGroupEntity {
    public int mode;
    public String name;
    public int left_screen_joystick_id;
    public int right_screen_joystick_id;
    public List<VirtualViewEntity> keys;

    @Override
    public String toString() {
        // Prints the key count instead of the keys, and 0 when keys is null, e.g.
        // VirtualGroupEntity{mode=1, name='A', keys=12}.
        return "VirtualGroupEntity{mode=" + mode + ", name='" + name + "', keys=" + (keys == null ? 0 : keys.size()) + '}';
    }
}
