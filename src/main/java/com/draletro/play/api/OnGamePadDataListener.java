/*
 * Listener that receives gamepad data encoded as a single string.
 */
package com.draletro.play.api;

public interface OnGamePadDataListener {
    void onGamePadData(String data);
}
