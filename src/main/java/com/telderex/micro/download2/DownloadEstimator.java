/*
 * Decides whether a download may proceed from four public volatile flags that other threads set
 * directly. shouldDownload checks them in a fixed order: a manual override decides alone,
 * otherwise nothing runs until the download is marked started, and then only a Wi-Fi-only setting
 * on a mobile network blocks it.
 */
package com.telderex.micro.download2;

import com.telderex.micro.util.YikeLog;

/**
 * 下载状态记录/判断抽象
 */
public class DownloadEstimator {

    private static final String TAG = "DownloadEstimator";
    // 手动状态：0 表示未手动设置，1 表示强制下载，其他值表示强制不下载
    private static final int FORCE_NONE = 0;
    private static final int FORCE_YES = 1;

    public volatile int mManualState;
    public volatile boolean mIsAllowedOnlyWifi;
    public volatile boolean mIsMobileNetNow;
    public volatile boolean mIsDownloadStarted;

    public DownloadEstimator() {
        mManualState = FORCE_NONE;
        mIsAllowedOnlyWifi = false;
        mIsMobileNetNow = false;
        mIsDownloadStarted = false;
    }

    public void setMobileNetNow(boolean isMobileNetNow) {
        YikeLog.debug(TAG, "setIsMobileNetNow: " + isMobileNetNow);
        this.mIsMobileNetNow = isMobileNetNow;
    }

    public boolean shouldDownload() {
        YikeLog.debug(TAG, "mManualState: " + mManualState);
        // Any nonzero state wins outright; for example, 2 returns false even on Wi-Fi.
        if (FORCE_NONE != mManualState) {
            return FORCE_YES == mManualState;
        }
        YikeLog.debug(TAG, "mIsDownloadStarted: " + mIsDownloadStarted);
        if (!mIsDownloadStarted) {
            return false;
        }

        YikeLog.debug(TAG, "mIsAllowedOnlyWifi: " + mIsAllowedOnlyWifi + " mIsMobileNetNow: " + mIsMobileNetNow);
        // 仅允许 WiFi 下载且当前为移动网络时不下载
        return !(mIsAllowedOnlyWifi && mIsMobileNetNow);
    }
}
