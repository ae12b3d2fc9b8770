/*
 * Builds the game's AppConfig and prefers a local debug file over a network fetch. doInBackground
 * first tries the file whose path is saved under "debug_config", then falls back to an HTTP
 * request, and returns null when an empty or unparseable step stops it. onResult expects that
 * AppConfig or null, stores it in the shared GameDataSource, and then signals the optional
 * LoadCallback.
 */
package com.telderex.micro.gamelaunch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.launch.AppConfig;
import com.telderex.micro.launch.GameDataSource;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.NetworkLoader;
import com.telderex.micro.tools.OkHttpRequest;
import com.telderex.micro.util.FileUtils;
import com.telderex.utils.SharedPrefs;

import java.io.File;

import org.json.JSONObject;

/**
 * 获取游戏配置数据
 */
public class AppConfigLoader extends NetworkLoader {
    public final GameDataSource config;
    public final LoadCallback loadCallback;

    public AppConfigLoader(GameDataSource config, LoadCallback loadCallback) {
        this.config = config;
        this.loadCallback = loadCallback;
    }

    //开始执行加载AppConfig网络任务
    @Override
    public Object doInBackground() {
        //优先使用本地调试配置文件
        String debugConfigPath = SharedPrefs.get("debug_config");
        String debugConfigContent;
        JSONObject object;
        // The assignments inside this condition run only while the earlier checks pass, so object
        // keeps the debug file's "app_config" entry only when the path, the file text and that
        // entry are all non-empty.
        if (TextUtils.isEmpty(debugConfigPath)
                || TextUtils.isEmpty(debugConfigContent = FileUtils.readText(new File(debugConfigPath)))
                || (object = AppConfig.parseValue(debugConfigContent, "app_config", JSONObject.class)) == null) {
            // When GConfig.isGray() is true, a fixed test endpoint is used; otherwise the URL
            // comes from GConfig.
            String appConfigContent = OkHttpRequest.getRequestBody(GConfig.isGray()
                    ? "https://api-cfg.config.example:18116/v1/config/groove/33/micro_app_test_config"
                    : GConfig.getAppConfigUrl());
            if (TextUtils.isEmpty(appConfigContent)) {
                return null;
            }
            object = AppConfig.parseValue(appConfigContent, "app_config", JSONObject.class);
            if (object == null) {
                return null;
            }
        }
        // The JSONObject is turned back into text so that Gson can map it onto AppConfig.
        AppConfig appConfig = new Gson().fromJson(object.toString(), AppConfig.class);
        return appConfig;
    }

    @Override
    public void onResult(Object result) {
        AppConfig appConfig = (AppConfig) result;
        LogUtil.d("GameDataSource", "loadAppConfig onResult:" + (null != appConfig ?
                appConfig.toString() : "NULL"));

        // Null is stored too, so a failed load clears any earlier config before the callback runs.
        config.appConfig = appConfig;
        if (null != loadCallback) {
            loadCallback.onLoaded();
        }
    }
}
