/*
 * A share destination: init receives a context with the options, and share carries out the send.
 */
package com.game.usdk.plugin.share.scene;

import android.content.Context;

import com.game.usdk.plugin.share.config.ShareOptions;

public interface IShareScene {
    void init(Context context, ShareOptions shareOptions);

    void share(ShareOptions shareOptions);
}
