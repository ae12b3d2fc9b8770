/*
 * GameUSDK stores it through its setter and returns it through its getter; its callbacks have the
 * same shape as the logout result.
 */
package com.game.usdk.listener;

/**
 * Called when the player switches account from the SDK side; the game goes back to its login.
 */
public interface GameUSwitchAccountListener {
    void logoutSuccess();

    void logoutFail(int code, String msg);
}
