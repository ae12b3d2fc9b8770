package com.telderex.micro.gamelaunch;

import com.telderex.micro.entity.FeatureConfig;

/**
 * Operations a launch screen exposes to its driver: the download bar states, progress and speed,
 * the float menu, feature config, messages and the queue text.
 */
public interface LaunchController {
    /**
     * Download finished and a restart applies it.
     */
    void pause();

    /**
     * Download finished and ready to install.
     */
    void resume();

    /**
     * Progress arrives as a float percentage, the speed and the byte counts together.
     */
    void reportProgress(float percent, int speed, long total, long current);

    void updateDownloadSpeed(int speed, long total, long current);

    void setDownloadPaused(boolean paused);

    void applyFeatureConfig(FeatureConfig featureConfig);

    void startDownload(String packageName);

    void saveSetting(String path, String str);

    void logEvent(String text);

    void showUserId(String userId);

    void showFabMenu();

    void hideFabMenu();

    void showUpgradeDialog(String text);

    void showMessage(String msg);

    void dismiss();

    void release();
}
