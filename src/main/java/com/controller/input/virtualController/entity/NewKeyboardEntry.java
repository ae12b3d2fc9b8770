/*
 * The outer list holds rows, and each inner list holds one row's keys in order.
 */
package com.controller.input.virtualController.entity;

import java.util.List;

/** The edit keyboard of assets/editkeyboard.json: rows of keys. */
public class NewKeyboardEntry {
    public List<List<LineNumberBean>> keys;
}
