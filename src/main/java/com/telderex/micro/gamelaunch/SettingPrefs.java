/*
 * Holds the saved video level and network-notice flag next to their SharedPreferences. Nothing
 * here reads or writes the preferences, so until set from outside the fields keep Java defaults, 0
 * and false.
 */
package com.telderex.micro.gamelaunch;

import android.content.SharedPreferences;

/**
 * （保存之前用户选择的 视频质量、网络状态提示弹窗设置）-> 持久化存储配置
 */
public class SettingPrefs {
    public boolean networkShowEnable;
    public int videoLevel;

    public SharedPreferences settingsPrefs;

    public SettingPrefs(SharedPreferences settingsPrefs) {
        this.settingsPrefs = settingsPrefs;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public boolean isNetworkShowEnabled() {
        return networkShowEnable;
    }

    @Override
    public String toString() {
        return "SettingPrefs{" +
                "networkShowEnable=" + networkShowEnable +
                ", videoLevel=" + videoLevel +
                '}';
    }
}
