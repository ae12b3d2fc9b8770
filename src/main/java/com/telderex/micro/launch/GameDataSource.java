/*
 * Holds the loaded AppConfig and FeatureConfig and answers lookups on them. matchAppConfigItem
 * picks the config item for the current account by regex on its id. The other getters return null
 * when the needed config or nested field is missing.
 */
package com.telderex.micro.launch;

import android.text.TextUtils;

import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.entity.TipsType;
import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.micro.tools.LogUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameDataSource implements ConfigSource {
    public AppConfig appConfig;
    public FeatureConfig featureConfig;

    public AppConfig.ConfigItem matchAppConfigItem() {
        if (appConfig == null) {
            LogUtil.e("GameDataSource", "mAppConfig is null");
            return null;
        }
        AppConfig.ConfigItem appConfigItem = null;
        AppConfig.ConfigItem defaultConfigItem = null;

        String uuid = null;
        // The first sub-account's uuid is preferred. When it is empty or missing, the manager's
        // accountLabel is used instead.
        SubAccount subAccount = SubAccountManager.getInstance().subAccounts.get(0);
        if (subAccount != null) {
            uuid = subAccount.uuid;
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = SubAccountManager.getInstance().accountLabel;
        }
        List<AppConfig.ConfigItem> appConfigItems = appConfig.getConfigItems();
        if (appConfigItems != null) {
            for (AppConfig.ConfigItem configItem : appConfigItems) {
                // an item with an empty or "default" pattern is the fallback
                if (TextUtils.isEmpty(configItem.getUserPattern()) ||
                        "default".equalsIgnoreCase(configItem.getUserPattern())) {
                    defaultConfigItem = configItem;
                    continue;
                }
                // matches() requires the whole id to match, not a substring. For example, with
                // items ["default", "1.*"], id "123" gets the second item and id "9" gets the
                // default.
                Pattern p = Pattern.compile(configItem.getUserPattern());
                Matcher m = p.matcher(uuid);
                boolean matched = m.matches();
                if (matched) {
                    // The first matching item in list order wins. Among fallback items, the last
                    // one seen is kept, since each overwrites the previous.
                    appConfigItem = configItem;
                    break;
                }
            }
            if (appConfigItem == null) {
                appConfigItem = defaultConfigItem;
            }
        }
        // Null when the item list is null, or when nothing matches and there is no fallback.
        return appConfigItem;
    }

    public String getPackageName() {
        String packageName = null;
        if (appConfig != null) {
            if (appConfig.getGameApk() != null &&
                    appConfig.getGameApk().getApkRes() != null) {
                packageName = appConfig.getGameApk().getApkRes().getPackageName();
            }
        }
        return packageName;
    }

    public TipsType getTipsType() {
        TipsType tipsType = null;
        if (featureConfig != null) {
            tipsType = featureConfig.getTipsType();
        }
        return tipsType;
    }
}
