/*
 * Lets a handler see a key's down and up events before the IME does.
 */
package com.draletro.play.ui;

import android.view.KeyEvent;

/**
 * Receives the stream view's keys before the IME; true consumes the key.
 */
public interface InputCallbacks {
    boolean handleKeyDown(KeyEvent event);

    boolean handleKeyUp(KeyEvent event);
}
