/*
 * Contract for the user plugin built from USER_PLUGIN. It covers the account flows (init, login,
 * logout, exit), role and scene reports, real-name and gift-code calls, the full activity
 * lifecycle, and feature pages chosen by an int page type.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

public interface IGameUserPluginApi {
    void init(Context context, GameUInitListener listener);

    void login(Context context, GameULoginListener listener);

    void logout(Context context, GameULogoutListener listener);

    void reportData(GameUGameData data);

    void reportScene(String scene);

    void exit(Context context, GameUExitListener listener);

    void postGiftCode(String card);

    void queryAntiAddiction(Context context, GameURealNameListener listener);

    void realNameRegister();

    void onCreate(Bundle savedInstanceState);

    /**
     * The second onCreate form also receives the activity, unlike the Bundle-only one above.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * pageType is the same int that GameUSDK's isFeatureSupported and performFeature take as code.
     */
    boolean isFeatureSupported(int pageType);

    boolean isSupportMethod(String type);

    void performFeature(int pageType, GameUGoPageListener listener);

    void openWebView(String url, GameUGoPageListener listener);
}
