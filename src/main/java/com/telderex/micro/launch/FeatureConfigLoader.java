/*
 * Loads the feature config in the background, then applies it on the result callback.
 * doInBackground picks the app config item for the current account, tags the user group for event
 * tracking, fetches the item's feature config URL and parses its "feature_config" object with
 * Gson. onResult stores the config on the shared GameDataSource and applies a theme color if one
 * parses. It then notifies resultCallback and starts downloading a loading image when a URL is
 * given. The result is null whenever there is no matching item, no URL, an empty response or no
 * "feature_config" object.
 */
package com.telderex.micro.launch;

import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.gamelaunch.FeatureConfigToken;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.NetworkLoader;
import com.telderex.micro.tools.OkHttpRequest;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.sdk.EventTrack;

import org.json.JSONObject;

public class FeatureConfigLoader extends NetworkLoader {

    public final com.telderex.micro.gamelaunch.LoadCallback resultCallback;
    public final GameDataSource dataSource;

    public FeatureConfigLoader(GameDataSource dataSource, com.telderex.micro.gamelaunch.LoadCallback callback) {
        this.resultCallback = callback;
        this.dataSource = dataSource;
    }

    @Override
    public Object doInBackground() {
        FeatureConfig featureConfig = null;
        // matchAppConfigItem returns null when appConfig is unset or nothing matches, which skips
        // both the user group and the fetch.
        final AppConfig.ConfigItem mAppConfigItem = dataSource.matchAppConfigItem();
        if (mAppConfigItem != null) {
            EventTrack.setUserGroup(mAppConfigItem.getUserGroup());
        }
        LogUtil.d("GameDataSource", "loadFeatureConfig userGroup: " + mAppConfigItem);
        if (mAppConfigItem != null && !TextUtils.isEmpty(mAppConfigItem.getFeatureConfigUrl())) {
            String result = OkHttpRequest.getRequestBody(mAppConfigItem.getFeatureConfigUrl());
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = null;
                jsonObject = AppConfig.getJsonValue(result, "feature_config", JSONObject.class);
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    // The type comes from FeatureConfigToken, so Gson produces a FeatureConfig
                    // that onResult can cast back.
                    featureConfig = gson.fromJson(jsonObject.toString(), new FeatureConfigToken(this).getType());
                }
            }
        }
        return featureConfig;
    }

    @Override
    public void onResult(Object data) {
        FeatureConfig config = (FeatureConfig) data;
        LogUtil.d("GameDataSource", "loadFeatureConfig onResult: " + (config != null ? config.toString() : "NULL"));
        // Assigned even when null, which clears any config from an earlier load.
        dataSource.featureConfig = config;
        if (dataSource.featureConfig != null && dataSource.featureConfig.getColor() != null) {
            String color = dataSource.featureConfig.getColor();
            if (dataSource.featureConfig.getColor() != null &&
                    !dataSource.featureConfig.getColor().startsWith("#")) {
                color = "#" + color;
            }
            // colorParsed marks whether the color could be parsed
            int colorValue = -1;
            boolean colorParsed = false;
            try {
                colorValue = Color.parseColor(color);
                colorParsed = true;
            } catch (Exception e) {
                LogUtil.e("GameDataSource", "dispatchFeatureConfig color is noe correct: " + dataSource.featureConfig.getColor());
            }
            if (colorParsed) {
                ThemeColors.cachedColor = colorValue;
                ThemeColors.cachedColor = colorValue;
                String themeColorKey = "themeColor";
                // Persisted as a decimal string of the int. In the example above, that is
                // "-30720".
                SharePrefsUtil.writeKeyValue(AppContextHolder.application, themeColorKey, String.valueOf(colorValue));
            }
        }

        if (resultCallback != null) {
            // Called after the theme color is cached, so listeners already see the new color.
            resultCallback.onLoaded();
        }

        if (config != null && !TextUtils.isEmpty(config.getLoadingImageUrl())) {

            Application application = AppContextHolder.application;
            LoadingImageStore store;
            // The singleton is created lazily under the LoadingImageStore class lock.
            // LoadingImageLoader takes the same lock while decoding the stored image.
            synchronized (LoadingImageStore.class) {
                if (LoadingImageStore.instance == null) {
                    LoadingImageStore.instance = new LoadingImageStore(application);
                }
                store = LoadingImageStore.instance;
            }
            String url = config.getLoadingImageUrl();
            com.telderex.micro.gamelaunch.LoadingImageLoader imageDownloader = new com.telderex.micro.gamelaunch.LoadingImageLoader(store, url);
            imageDownloader.start();
        }
    }
}
