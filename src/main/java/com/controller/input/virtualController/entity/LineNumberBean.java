/*
 * Plain holder pairing a key's id with its key data; rows of these form NewKeyboardEntry.
 */
package com.controller.input.virtualController.entity;

/** One key of the edit keyboard. */
public class LineNumberBean {
    public int id;
    public VirtualKeyDataEntity keyData;
}
