/*
 * Result of performFeature or openWebView: success, or failure with a code and message.
 */
package com.game.usdk.listener;

public interface GameUGoPageListener {
    void performSuccess(int code);

    void performFail(int code, String msg);
}
