/*
 * Fallback scene for unrecognised scene numbers; init does nothing and the inherited handlers only
 * log.
 */
package com.game.usdk.plugin.share.scene;

import android.content.Context;

import com.game.usdk.plugin.share.config.ShareOptions;

public class DefaultShare extends BaseShareScene {
    @Override
    public void init(Context context, ShareOptions shareOptions) {
    }
}
