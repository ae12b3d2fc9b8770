/*
 * Holds the app configuration: game apk, orientation, input and download-progress switches, a list
 * of per-user-group config items, a redirect and upgrade info. Each is readable through a getter
 * and printed by toString. Nothing here writes the fields, so they stay at Java defaults (null,
 * false, 0) unless filled from outside. The static parseValue reads a single typed value straight
 * from JSON text, without needing an instance.
 */
package com.telderex.micro.launch;

import com.telderex.entity.GameApk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * app_config model, filled by Gson from the "app_config" object of the config response
 */
public class AppConfig {

    private GameApk gameApk;
    private String gameOrientation;
    private boolean nativeIme;
    private boolean showDownloadProgress;
    private List<ConfigItem> configItems;
    private Redirect redirect;
    private UpgradeInfo upgradeInfo;

    /**
     * Returns the value under key when the text is a JSON object and the value has the asked type,
     * otherwise null.
     */
    public static <T> T parseValue(String json, String key, Class<T> clazz) {
        try {
            Object value = new JSONObject(json).opt(key);
            // isInstance is false for null, so a missing key gives null. It is also false for
            // JSONObject.NULL and for a value of another class, such as an Integer asked for as
            // String.
            if (clazz.isInstance(value)) {
                return clazz.cast(value);
            }
        } catch (JSONException e) {
            // Text that is not a JSON object ends here: the trace is printed and null returned.
            // Callers therefore cannot tell bad text from a missing key.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as parseValue under another name.
     */
    public static <T> T getJsonValue(String json, String key, Class<T> clazz) {
        return parseValue(json, key, clazz);
    }

    public GameApk getGameApk() {
        return gameApk;
    }

    public String getGameOrientation() {
        return gameOrientation;
    }

    public boolean isNativeIme() {
        return nativeIme;
    }

    public boolean isShowDownloadProgress() {
        return showDownloadProgress;
    }

    public List<ConfigItem> getConfigItems() {
        return configItems;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    @Override
    public String toString() {
        return "AppConfig{gameApk=" + gameApk + ", gameOrientation=" + gameOrientation + ", nativeIme=" + nativeIme
                + ", showDownloadProgress=" + showDownloadProgress + ", configItems=" + configItems
                + ", redirect=" + redirect + ", upgradeInfo=" + upgradeInfo + "}";
    }

    /**
     * One entry of configItems: a user pattern, a numeric user group and two config urls.
     */
    public static class ConfigItem {
        private String userPattern;
        private String sdkConfigUrl;
        private String featureConfigUrl;
        private int userGroup;

        public String getUserPattern() {
            return userPattern;
        }

        public String getSdkConfigUrl() {
            return sdkConfigUrl;
        }

        public String getFeatureConfigUrl() {
            return featureConfigUrl;
        }

        public int getUserGroup() {
            return userGroup;
        }

        @Override
        public String toString() {
            return "ConfigItem{userPattern=" + userPattern + ", sdkConfigUrl=" + sdkConfigUrl
                    + ", featureConfigUrl=" + featureConfigUrl + ", userGroup=" + userGroup + "}";
        }
    }

    /**
     * Redirect switch and its url, both read-only here.
     */
    public static class Redirect {
        private boolean enabled;
        private String url;

        public boolean isEnabled() {
            return enabled;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Redirect{enabled=" + enabled + ", url=" + url + "}";
        }
    }

    /**
     * Upgrade data: a version code, a force flag, a url and an extra string; toString leaves out
     * extra.
     */
    public static class UpgradeInfo {
        private int versionCode;
        private boolean force;
        private String url;
        private String extra;

        public int getVersionCode() {
            return versionCode;
        }

        public boolean isForce() {
            return force;
        }

        public String getUrl() {
            return url;
        }

        public String getExtra() {
            return extra;
        }

        @Override
        public String toString() {
            return "UpgradeInfo{versionCode=" + versionCode + ", force=" + force + ", url=" + url + "}";
        }
    }
}
