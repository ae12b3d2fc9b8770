/*
 * Runs startup sanity checks that only write warnings to the log and never stop initialisation.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.PluginFactory;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * In debug builds, logs what the integration lacks: the proxy meta-data and the plugin config.
 */
public class SelfCheckManager {

    public static void init(Context context) {
        // Release builds skip every check.
        if (!GameUSDKCheckList.isDebug) {
            return;
        }
        // Checks only that the key is present, not that it names a loadable class.
        if (!SDKTools.getMetaData(context).containsKey("APPLICATION_PROXY_NAME")) {
            LoggerU.w("[SelfCheck] meta-data APPLICATION_PROXY_NAME is missing");
        }
        // Any empty result is logged as a missing file.
        if (SDKTools.getAssetPropConfig(context, PluginFactory.CONFIG_FILE).isEmpty()) {
            LoggerU.w("[SelfCheck] assets/" + PluginFactory.CONFIG_FILE + " is missing");
        }
    }
}
