/*
 * Listener that receives raw game data from the session as a byte array.
 */
package com.draletro.play.api;

public interface OnGameDataListener {
    void onGameData(byte[] data);
}
