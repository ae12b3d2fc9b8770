/*
 * Result of init or initAd; GameUSDK itself sends initFail(-1) when no ad plugin exists.
 */
package com.game.usdk.listener;

public interface GameUInitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
