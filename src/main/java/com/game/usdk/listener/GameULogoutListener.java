/*
 * Result of GameUSDK.logout: success, or failure with a code and message.
 */
package com.game.usdk.listener;

public interface GameULogoutListener {
    void logoutSuccess();

    void logoutFail(int code, String msg);
}
