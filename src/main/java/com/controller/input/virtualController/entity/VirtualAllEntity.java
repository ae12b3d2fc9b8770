/*
 * Plain data holder whose snake_case fields mirror the configuration's keys; controller_list holds
 * one VirtualGroupEntity per mode.
 */
package com.controller.input.virtualController.entity;

import java.util.List;

/** The server's pad configuration (gamePadUrl or the bridge's controller response): every mode of one game. */
public class VirtualAllEntity {
    public int gid;
    public int default_mode;
    public int default_mouse_enable;
    public int default_mouse_mode;
    public float game_mouse_sensitivity;
    public int left_screen_joystick_id;
    public int right_screen_joystick_id;
    public int pinch_to_mouse_scroll;
    public List<VirtualGroupEntity> controller_list;
}
