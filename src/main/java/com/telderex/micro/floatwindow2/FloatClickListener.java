/*
 * Empty interface; WindowFloatView's constructor accepts one, and the controller passes null.
 */
package com.telderex.micro.floatwindow2;

public interface FloatClickListener {
}
