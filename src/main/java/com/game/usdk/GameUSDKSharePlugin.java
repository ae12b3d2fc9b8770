/*
 * Implements the share plugin interface by passing the Activity, options and callback straight to
 * ShareCore's one-key share. Results arrive only through the callback.
 */
package com.game.usdk;

import android.app.Activity;

import com.game.usdk.interfaces.IGameSharePluginApi;
import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.tools.log.LoggerU;

public class GameUSDKSharePlugin implements IGameSharePluginApi {

    /**
     * Gates debug logging, which uses the same [PLUGINS_AD] tag as the ad plugin.
     */
    private static final boolean DEBUG = true;

    @Override
    public void share(Activity activity, ShareOptions options, IShareCallback callback) {
        ShareCore.instance()
                .with(activity)
                .oneKeyShare(options, callback);
    }
    private void debug(String msg){
        if (DEBUG){
            LoggerU.i("[PLUGINS_AD] "+msg);
        }
    }
    /**
     * Every method name is reported as supported.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
