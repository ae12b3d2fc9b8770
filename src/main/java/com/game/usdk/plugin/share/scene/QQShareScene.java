/*
 * QQ scene whose init only logs the options; no handler is overridden, so every share type just
 * logs under the QQShareScene tag.
 */
package com.game.usdk.plugin.share.scene;

import android.content.Context;

import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * QQ分享实现类，待实现
 */
public class QQShareScene extends BaseShareScene {

    @Override
    public void init(Context context, ShareOptions shareOptions) {
        wLog("init()" + shareOptions);
    }

    @Override
    protected void wLog(String s) {
        LoggerU.i("[QQShareScene] " + s);
    }

}
