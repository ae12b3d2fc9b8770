/*
 * Forwards user, login, reporting and Activity lifecycle calls, through one lazily created
 * instance, to a user plugin obtained from PluginFactory. initPlugin or setUserPlugin must supply
 * the plugin first. While it is null, each forwarding method logs an error through checkUserPlugin
 * and does nothing: void methods return without calling their listener, and isFeatureSupported
 * returns false. Lifecycle calls are passed through as they arrive, and no call order is enforced
 * here.
 */
package com.game.usdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

/**
 * 描述：用户方法代理类
 */
public class GameUProxyUser implements IGameUserPluginApi {
    public static String TAG = "GameUProxyUser";
    private static GameUProxyUser instance;

    private IGameUserPluginApi userPlugin;

    private GameUProxyUser() {
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one instance.
     */
    public synchronized static GameUProxyUser getInstance() {
        if (null == instance) {
            instance = new GameUProxyUser();
        }
        return instance;
    }

    /**
     * Replaces the plugin outright; passing null returns the proxy to the state where every call
     * is skipped.
     */
    public void setUserPlugin(IGameUserPluginApi userPlugin) {
        this.userPlugin = userPlugin;
    }

    /**
     * Use this to ask the plugin whether it supports a method. Unlike isSupportMethod below, it
     * consults the plugin, and it returns false without logging when no plugin is set.
     */
    public boolean isSupport(String type) {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(type);
    }

    public void initPlugin() {
        // The factory result is stored even when null; in that case checkUserPlugin only logs, and
        // its return value is unused.
        userPlugin = (IGameUserPluginApi) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER);
        checkUserPlugin();
    }

    @Override
    public void init(Context context, GameUInitListener listener) {
        // Without a plugin the init listener is never called, so a caller waiting on it gets no
        // callback.
        if (checkUserPlugin()) {
            userPlugin.init(context, listener);
        }
    }

    /**
     * Guard shared by every forwarding method. It logs at error level on each call made without a
     * plugin, so each skipped call leaves its own log line.
     */
    private boolean checkUserPlugin() {
        if (userPlugin == null) {
            Log.e(TAG, "initPlugin , Plugin is NULL,Don't support [User] Plugin,use DEFAULT");
            return false;
        }
        return true;
    }

    @Override
    public void login(Context context, GameULoginListener listener) {
        if (checkUserPlugin()) {
            userPlugin.login(context, listener);
        }
    }

    @Override
    public void logout(Context context, GameULogoutListener listener) {
        if (checkUserPlugin()) {
            userPlugin.logout(context, listener);
        }
    }

    @Override
    public void reportData(GameUGameData data) {
        if (checkUserPlugin()) {
            userPlugin.reportData(data);
        }
    }

    @Override
    public void reportScene(String scene) {
        if (checkUserPlugin()) {
            userPlugin.reportScene(scene);
        }
    }

    @Override
    public void exit(Context context, GameUExitListener listener) {
        if (checkUserPlugin()) {
            userPlugin.exit(context, listener);
        }
    }

    @Override
    public void postGiftCode(String card) {
        if (checkUserPlugin()) {
            userPlugin.postGiftCode(card);
        }
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        if (checkUserPlugin()) {
            userPlugin.queryAntiAddiction(context, listener);
        }
    }

    @Override
    public void realNameRegister() {
        if (checkUserPlugin()) {
            userPlugin.realNameRegister();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (checkUserPlugin()) {
            // The Bundle-only overload forwards to the plugin's two-argument onCreate with a null
            // Activity, so the plugin's onCreate must accept a null activity.
            userPlugin.onCreate(null, savedInstanceState);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (checkUserPlugin()) {
            userPlugin.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (checkUserPlugin()) {
            userPlugin.onStart();
        }
    }

    @Override
    public void onPause() {
        if (checkUserPlugin()) {
            userPlugin.onPause();
        }
    }

    @Override
    public void onResume() {
        if (checkUserPlugin()) {
            userPlugin.onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (checkUserPlugin()) {
            userPlugin.onNewIntent(intent);
        }
    }

    @Override
    public void onStop() {
        if (checkUserPlugin()) {
            userPlugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (checkUserPlugin()) {
            userPlugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        if (checkUserPlugin()) {
            userPlugin.onRestart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkUserPlugin()) {
            userPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (checkUserPlugin()) {
            userPlugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (checkUserPlugin()) {
            userPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean isFeatureSupported(int pageType) {
        // Returns the plugin's answer; with no plugin, no feature is reported as supported.
        if (checkUserPlugin()) {
            return userPlugin.isFeatureSupported(pageType);
        }

        return false;
    }

    @Override
    public boolean isSupportMethod(String type) {
        // Returns false in every case without consulting the plugin; isSupport gives the plugin's
        // answer.
        return false;
    }

    @Override
    public void performFeature(int pageType, GameUGoPageListener listener) {
        if (checkUserPlugin()) {
            userPlugin.performFeature(pageType, listener);
        }
    }

    @Override
    public void openWebView(String url, GameUGoPageListener listener) {
        // The url goes to the plugin as given and is not checked here.
        if (checkUserPlugin()) {
            userPlugin.openWebView(url, listener);
        }
    }
}
