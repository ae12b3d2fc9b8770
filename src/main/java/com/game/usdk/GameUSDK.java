/*
 * Game-facing singleton that forwards almost every call to the user and pay proxies. It keeps the
 * state they share: the last activity passed in, the logged-in user, the switch-account listener
 * and a cached channel. loadPlugins runs in both init and onCreate, but the config asset is read
 * only once and PluginFactory caches the plugin objects, so repeat calls reuse them. Ad and share
 * calls check their plugin first and, when it is absent, report failure through the caller's
 * listener. The id getters read config keys and return an empty string until the config is loaded.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.interfaces.IGameAdPluginApi;
import com.game.usdk.interfaces.IGameSharePluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.ShareRequestManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.GameUProxyPay;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.permission.PermissionManager;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * The game-facing facade: init, login, pay, logout, exit, role report, feature pages, share, ads
 * and the activity lifecycle, forwarded to the user and pay plugins that PluginFactory builds from
 * the config asset. It also holds the logged-in user and the ids from that config.
 */
public class GameUSDK {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static GameUSDK instance;
    /**
     * The activity from the latest init, login or onCreate. PluginFactory passes it to plugin
     * constructors, and AntiAddictionManager shows its dialogs on it.
     */
    private Context context;
    /**
     * Never null: it starts empty, and setGameUser replaces null with a new GameUser.
     */
    private GameUser gameUser = new GameUser();
    private GameUSwitchAccountListener switchAccountListener;
    /**
     * Built on the first getGameChannel call and kept after that.
     */
    private GameUChannel gameChannel;
    /**
     * Null when AD_PLUGIN is unset or its class could not be built; every ad method checks this.
     */
    private IGameAdPluginApi adPlugin;
    /**
     * Null when SHARE_PLUGIN is unset or could not be built; share checks this before forwarding.
     */
    private IGameSharePluginApi sharePlugin;

    private GameUSDK() {
    }

    public static synchronized GameUSDK getInstance() {
        if (instance == null) {
            instance = new GameUSDK();
        }
        return instance;
    }

    /**
     * Loads the plugins and asks for the init permissions (at most once per 48 h), then inits the
     * user plugin. setSwitchAccountListener must run first.
     */
    public void init(final Activity activity, final GameUInitListener listener) {
        LoggerU.i("[GameUSDK] init, version " + GameUSDKCheckList.SDK_VERSION);
        // Set before loadPlugins because PluginFactory builds plugins with this context.
        context = activity;
        loadPlugins(activity);
        ShareRequestManager.getInstance().init(activity.getApplicationContext());
        EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_INIT, null);
        // requestInitPermissions reports whether it is asking. When it is, the user plugin is
        // initialised from onFinish; otherwise it is initialised right below. Each path inits it
        // once.
        boolean asking = PermissionManager.getInstance().requestInitPermissions(activity,
                new PermissionManager.OnInitPermissionResultCallback() {
                    @Override
                    public void onDevicePermission(String permission, int result) {
                    }

                    @Override
                    public void onStoragePermissions(String[] permissions, int[] result) {
                    }

                    @Override
                    public void onFinish() {
                        EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_PERMISSIONS_FINISH, null);
                        GameUProxyUser.getInstance().init(activity, listener);
                    }
                });
        if (!asking) {
            GameUProxyUser.getInstance().init(activity, listener);
        }
    }

    private void loadPlugins(Context ctx) {
        // The asset is loaded only while USER_PLUGIN is absent, so a second call does not read it
        // again.
        if (PluginFactory.getInstance().getConfig("USER_PLUGIN", null) == null) {
            PluginFactory.getInstance().loadPluginInfo(ctx);
        }
        GameUProxyUser.getInstance().initPlugin();
        GameUProxyPay.getInstance().initPlugin();
        // These casts throw ClassCastException if the configured class does not implement the
        // interface.
        adPlugin = (IGameAdPluginApi) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_AD);
        sharePlugin = (IGameSharePluginApi) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_SHARE);
    }

    public void login(Activity activity, GameULoginListener listener) {
        // Login refreshes context so later dialogs and plugin creation use this activity.
        context = activity;
        GameUProxyUser.getInstance().login(activity, listener);
    }

    public void logout(Activity activity, GameULogoutListener listener) {
        GameUProxyUser.getInstance().logout(activity, listener);
    }

    public void pay(Activity activity, GameUOrder order, GameUPayListener listener) {
        GameUProxyPay.getInstance().pay(activity, order, listener);
    }

    public void reportData(GameUGameData data) {
        GameUProxyUser.getInstance().reportData(data);
    }

    public void reportScene(String scene) {
        GameUProxyUser.getInstance().reportScene(scene);
    }

    public void exit(Activity activity, GameUExitListener listener) {
        GameUProxyUser.getInstance().exit(activity, listener);
    }

    public boolean isFeatureSupported(int code) {
        return GameUProxyUser.getInstance().isFeatureSupported(code);
    }

    public void performFeature(int code) {
        performFeature(code, null);
    }

    public void performFeature(int code, GameUGoPageListener listener) {
        GameUProxyUser.getInstance().performFeature(code, listener);
    }

    public void openWebView(String url, GameUGoPageListener listener) {
        GameUProxyUser.getInstance().openWebView(url, listener);
    }

    public void share(Activity activity, ShareOptions options, IShareCallback callback) {
        // Without a share plugin the caller still gets an answer, through shareFail.
        if (sharePlugin == null) {
            callback.shareFail(-1, "share plugin not configured");
            return;
        }
        sharePlugin.share(activity, options, callback);
    }

    public void initAd(Context ctx, GameUInitListener listener) {
        if (adPlugin == null) {
            listener.initFail(-1, "ad plugin not configured");
            return;
        }
        // The ad app id comes from AD_APP_ID, or is empty when that key is unset.
        adPlugin.initAd(ctx, PluginFactory.getInstance().getConfig("AD_APP_ID", ""), listener);
    }

    public void loadAd(Activity activity, GameUADConfig config, GameULoadAdListener listener) {
        if (adPlugin == null) {
            listener.onAdError(-300, "ad plugin not configured");
            return;
        }
        adPlugin.loadAd(activity, config, listener);
    }

    public void releaseAd() {
        // Does nothing when no ad plugin is loaded.
        if (adPlugin != null) {
            adPlugin.releaseAd();
        }
    }

    /**
     * Sends a statistics event (level, event id, name and extras) to the "data_statistics" handler.
     */
    public void reportEvent(int level, int eventId, String extKey, HashMap extInfo) {
        // Copies the raw map into a String map with String.valueOf, so a null value becomes the
        // string "null". Any "name" key in extInfo is then overwritten by extKey. For example,
        // level 2, id 100, extKey open and extInfo {k=1} post data_statistics, 2, 100, {k=1,
        // name=open}.
        HashMap<String, String> extra = new HashMap<>();
        if (extInfo != null) {
            for (Object key : extInfo.keySet()) {
                extra.put(String.valueOf(key), String.valueOf(extInfo.get(key)));
            }
        }
        extra.put("name", String.valueOf(extKey));
        EventManager.postCustomEvent(new EventManager.CustomEvent("data_statistics", String.valueOf(level),
                String.valueOf(eventId), extra));
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Same order as init: context first, then plugins, so a Context constructor sees this
        // activity.
        context = activity;
        loadPlugins(activity);
        GameUProxyUser.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        GameUProxyUser.getInstance().onStart();
    }

    public void onRestart() {
        GameUProxyUser.getInstance().onRestart();
    }

    public void onResume() {
        GameUProxyUser.getInstance().onResume();
    }

    public void onPause() {
        GameUProxyUser.getInstance().onPause();
    }

    public void onStop() {
        GameUProxyUser.getInstance().onStop();
    }

    public void onDestroy() {
        GameUProxyUser.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        GameUProxyUser.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameUProxyUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        GameUProxyUser.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameUProxyUser.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public Context getContext() {
        return context;
    }

    public GameUser getGameUser() {
        return gameUser;
    }

    public void setGameUser(GameUser gameUser) {
        this.gameUser = gameUser == null ? new GameUser() : gameUser;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    /**
     * Every config getter returns an empty string when the key is missing or the config has not
     * been loaded yet.
     */
    public String getAppId() {
        return PluginFactory.getInstance().getConfig("APP_ID", "");
    }

    public String getPlatformId() {
        return PluginFactory.getInstance().getConfig("PLATFORM_ID", "");
    }

    public String getInterceptorPid() {
        return PluginFactory.getInstance().getConfig("PID", "");
    }

    public String getCynoNoId() {
        return PluginFactory.getInstance().getConfig("CYNONO_GAME_ID", "");
    }

    public String getClientId() {
        return PluginFactory.getInstance().getConfig("CLIENT_ID", "");
    }

    public String getChildGameId() {
        return PluginFactory.getInstance().getConfig("CHILD_GAME_ID", "");
    }

    public boolean isFromH5() {
        // True only for the exact value "1"; a missing key falls back to "0" and gives false.
        return "1".equals(PluginFactory.getInstance().getConfig("FROM_H5", "0"));
    }

    public GameUChannel getGameChannel() {
        // Not synchronized. The channel keeps whatever the config held on the first call, so
        // fields read before the config loads stay empty.
        if (gameChannel == null) {
            GameUChannel channel = new GameUChannel();
            channel.pt_type = PluginFactory.getInstance().getConfig("PT_TYPE", "");
            channel.c_game_id = PluginFactory.getInstance().getConfig("C_GAME_ID", "");
            channel.fx_c_game_id = PluginFactory.getInstance().getConfig("FX_C_GAME_ID", "");
            gameChannel = channel;
        }
        return gameChannel;
    }
}
