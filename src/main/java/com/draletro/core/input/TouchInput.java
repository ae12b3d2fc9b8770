/*
 * Contract for a touch handler that can be switched on or off, given a cursor position and fed
 * MotionEvents.
 */
package com.draletro.core.input;

import android.view.MotionEvent;

public interface TouchInput {
    public void setEnabled(boolean enable);
    public void setCursor(int x, int y);
    public boolean onTouchEvent(MotionEvent event);
}
