/*
 * Links a floating window back to its FloatWindowManager; GameFloatWindow.hide reaches the manager
 * by casting its listener to this type.
 */
package com.telderex.micro.floatwindow;

public class FloatWindowOwner implements GameFloatWindow.FloatWindowListener {

    public final FloatWindowManager owner;

    public FloatWindowOwner(FloatWindowManager owner) {
        this.owner = owner;
    }

}
