/*
 * Ad events; GameUSDK itself sends onAdError(-300) when no ad plugin exists.
 */
package com.game.usdk.listener;

public interface GameULoadAdListener {
    void onAdShow();

    void onAdComplete(String mediaExtra);

    void onAdError(int code, String msg);
}
