/*
 * Result of GameUSDK.pay: success, or failure with a code and message.
 */
package com.game.usdk.listener;

public interface GameUPayListener {
    void paySuccess();

    void payFail(int code, String msg);
}
