/*
 * Contract for a controllable download of a GameApk under a CloudConfig: lifecycle calls such as
 * start, pause, resume, cancel, stop and release, plus progress, speed and byte-count queries.
 */
package com.telderex.micro.callback;

import com.telderex.entity.CloudConfig;
import com.telderex.entity.GameApk;

public interface DownloadTask {
    void startDownload(GameApk game, CloudConfig config, boolean hasAlarm);

    void pause();

    void resume();

    void cancel();

    void start();

    void stop();

    int getProgress();

    int getRealSpeedKbps();

    long getRemainingBytes();

    long getTotalBytes();

    long getDownloadedBytes();

    void onRequestDownNowComplete();

    void release();
}
