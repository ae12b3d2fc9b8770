/*
 * Listener for playback release, giving error and internal codes, a re-login flag and a message.
 */
package com.draletro.play.api;

public interface OnPlayReleasedListener {
    void onReleased(int errorCode, int internCode, boolean isReLogin, String msg);
}
