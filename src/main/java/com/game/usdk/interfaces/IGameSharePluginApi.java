/*
 * Contract for the share plugin; GameUSDK.share forwards here only when a SHARE_PLUGIN object
 * exists.
 */
package com.game.usdk.interfaces;

import android.app.Activity;

import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.config.ShareOptions;

public interface IGameSharePluginApi {
    void share(Activity activity, ShareOptions options, IShareCallback callback);

    boolean isSupportMethod(String methodName);
}
