/*
 * Contract for the ad plugin; GameUSDK passes the AD_APP_ID config value to initAd, then loads and
 * releases ads through it.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;

public interface IGameAdPluginApi {
    void initAd(Context context, String adAppId, GameUInitListener listener);

    void loadAd(Activity activity, GameUADConfig config, GameULoadAdListener listener);

    void releaseAd();

    boolean isSupportMethod(String methodName);
}
