/*
 * Handles the result of SDK initialisation for GamePresenter. On code 0, it builds a Bundle
 * describing the game APK, its main and patch resources, orientation, IME mode, config path and
 * content, and the matched SDK config URL. It then starts the upgrade, wires the render view and
 * listeners, and starts the SDK with that Bundle. Any other code shows an error dialog and stops
 * the loading progress. Nothing happens when the presenter's activity is no longer available.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.telderex.entity.GameApk;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.BundleUtil;
import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.InitCallback;

import java.util.ArrayList;
import java.util.List;

public class GameInitCallback implements InitCallback {
    public final GamePresenter presenter;
    public final AppConfig config;

    public GameInitCallback(GamePresenter presenter, AppConfig config) {
        this.presenter = presenter;
        this.config = config;
    }

    @Override
    public void onResult(int code, String message) {
        // Returns early once the activity is gone, so no SDK start or dialog follows on a finished
        // activity.
        if (!ActivityUtils.isActivityAvailable((Activity) presenter.context)) {
            return;
        }
        EventTrack.event("wdinit");
        String errorMsg = null;
        if (code == 0) {
            presenter.messenger.init(presenter.context);
            Bundle sdkConfig = new Bundle();
            // APK, orientation, IME and config entries are added only when the config and its
            // GameApk exist. Otherwise the Bundle may carry only the SDK config URL.
            if (config != null && config.getGameApk() != null) {
                GameApk apk = config.getGameApk();
                if (apk.getApkRes() != null) {
                    sdkConfig.putString("gamePackageName", apk.getApkRes().getPackageName());
                    sdkConfig.putString("gameApkUrl", apk.getApkRes().getUrl());
                    sdkConfig.putString("gameApkMd5", apk.getApkRes().getMd5());
                }
                sdkConfig.putString("gameOrientation", config.getGameOrientation());
                sdkConfig.putBoolean("nativeIme", config.isNativeIme());
                sdkConfig.putString("configPath", GConfig.getConfigPath());
                sdkConfig.putString("configContent", GConfig.getConfigContent());
                List<GameApk.MainRes> mainResList = apk.getMainResList();
                if (mainResList != null) {
                    // Each main resource becomes its own Bundle, collected under
                    // "GAME_MAIN_RES_LIST".
                    ArrayList<Bundle> mainResBundles = new ArrayList<>();
                    for (GameApk.MainRes res : mainResList) {
                        Bundle resBundle = new Bundle();
                        resBundle.putString("game_main_res_url", res.getResUrl());
                        resBundle.putString("game_main_res_md5", res.getResMd5());
                        resBundle.putLong("game_main_res_size", res.getResSize());
                        resBundle.putInt("game_main_res_code", res.getResVersionCode());
                        mainResBundles.add(resBundle);
                    }
                    sdkConfig.putParcelableArrayList("GAME_MAIN_RES_LIST", mainResBundles);
                }
                List<GameApk.PatchRes> patchResList = apk.getPatchResList();
                if (patchResList != null) {
                    // Patch resources are packed the same way under "game_patch_res_list". A null
                    // list leaves the key absent.
                    ArrayList<Bundle> patchResBundles = new ArrayList<>();
                    for (GameApk.PatchRes res : patchResList) {
                        Bundle resBundle = new Bundle();
                        resBundle.putString("game_patch_res_describe", res.getDescribe());
                        resBundle.putInt("game_patch_res_operation", res.getOperation());
                        resBundle.putString("game_patch_res_url", res.getUrl());
                        resBundle.putBoolean("game_patch_res_enable_multi_thread", res.isEnableMultiThread());
                        resBundle.putBoolean("game_patch_res_is_pre", res.isPre());
                        patchResBundles.add(resBundle);
                    }
                    sdkConfig.putParcelableArrayList("game_patch_res_list", patchResBundles);
                }
            }
            GameDataSource source = (GameDataSource) presenter.gameData;
            // The URL is added only when an app config item matches the current account.
            if (source.matchAppConfigItem() != null) {
                sdkConfig.putString("sdkConfigUrl", source.matchAppConfigItem().getSdkConfigUrl());
            }
            LogUtil.d("GamePresenter", "AppConfig onDataLoaded" + BundleUtil.toPrintBundle(sdkConfig));
            presenter.upgradeManager.startUpgrade(presenter.upgradeListener);
            // The render target, status listener and runtime handle are set before start(), so
            // they are in place when the SDK starts.
            presenter.sdk.setRenderTarget((ViewGroup) ((GameFragment) presenter.view).rootView.findViewById(R.id.game_render_view));
            presenter.sdk.setOnStatusListener(presenter.statusListener);
            presenter.sdk.setRuntimeHandle(presenter.runtimeHandle);
            presenter.sdk.start(GConfig.getGID(), sdkConfig);
        } else {
            // Code 101 shows the network-unavailable text. Any other failure passes a null message
            // to the dialog.
            if (code == 101) {
                errorMsg = presenter.context.getString(R.string.alert_init_network_unavailable);
            } else {
                errorMsg = null;
            }
            ((GameFragment) presenter.view).showMessageDialog(errorMsg);
            // Progress stops on every failure path after the dialog is shown.
            presenter.loadingPercent.stop();
        }
    }
}
