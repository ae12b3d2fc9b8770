/*
 * Reports a share's outcome: success, or failure with a code and message.
 */
package com.game.usdk.plugin.share;

public interface IShareCallback {
    void shareSuccess();

    void shareFail(int errorCode, String errorMsg);
}
