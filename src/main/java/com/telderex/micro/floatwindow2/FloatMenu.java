/*
 * Show and hide contract that FloatMenuController implements for its floating window.
 */
package com.telderex.micro.floatwindow2;

public abstract class FloatMenu {

    public abstract void hide();

    public abstract void show();
}
