/*
 * Sizing and positioning operations over a floating window, implemented by WindowFloatView through
 * its layout params.
 */
package com.telderex.micro.floatwindow2;

import android.view.View;

public abstract class FloatView {

    public abstract void setSize(int width, int height);

    public abstract void setGravityPosition(int gravity, int x, int y);

    public abstract void setView(View view);

    public abstract void updatePosition(int x, int y);

}
