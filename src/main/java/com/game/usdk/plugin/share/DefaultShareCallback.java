/*
 * No-op share callback; subclasses override just the outcome they need, as ShareCore.shareFromJS
 * does for failures.
 */
package com.game.usdk.plugin.share;

public class DefaultShareCallback implements IShareCallback {

    @Override
    public void shareSuccess() {
    }

    @Override
    public void shareFail(int errorCode, String errorMsg) {
    }

}
