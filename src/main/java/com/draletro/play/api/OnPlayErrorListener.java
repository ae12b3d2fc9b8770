/*
 * Listener for playback errors, giving an error code, an internal code and a message.
 */
package com.draletro.play.api;

public interface OnPlayErrorListener {
    void onError(int errorCode, int internCode, String msg);
}
