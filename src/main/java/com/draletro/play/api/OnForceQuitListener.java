/*
 * Listener told of a forced quit, with an integer code and a message.
 */
package com.draletro.play.api;

public interface OnForceQuitListener {
    void onForceQuit(int code, String msg);
}
