/*
 * The implementation can store the fetched appId through the options' setAppId.
 */
package com.game.usdk.plugin.share;

import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * Asked for the share parameters (the WeChat appId) when the caller gave none.
 */
public interface IShareInnerParamsCallback {
    void requestShareParams(ShareOptions shareOptions);
}
