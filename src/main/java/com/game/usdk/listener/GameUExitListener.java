/*
 * Told when the exit flow finishes; there is no failure callback.
 */
package com.game.usdk.listener;

public interface GameUExitListener {
    void exitSuccess();
}
