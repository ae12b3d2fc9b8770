package com.telderex.micro.gamelaunch;

import com.telderex.micro.entity.FeatureConfig;

/**
 * Operations a launch screen exposes to its driver: lifecycle, progress and download reporting,
 * settings, dialogs and cleanup.
 */
public interface LaunchController {
    void pause();

    void resume();

    /**
     * Progress arrives as a float, an int percentage and byte counts together, so callers can pick
     * any of them.
     */
    void reportProgress(float progress, int loadedPercent, long cachedSize, long totalSize);

    void reportDownload(int downloadRate, long cachedSize, long totalSize);

    void applyFeatureConfig(FeatureConfig featureConfig);

    void startDownload(String bundleId);

    void saveSetting(String key, String value);

    void setNetworkShowEnabled(boolean isNetworkShowEnabled);

    void logEvent(String eventId);

    void start();

    void stop();

    void showUpgradeDialog(String versionName);

    void showMessage(String msg);

    void deleteFile(String filePath);

    void dismiss();

    void release();
}
