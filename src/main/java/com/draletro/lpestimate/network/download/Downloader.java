/*
 * Contract for a single download task. Callers register listeners and then start or cancel the
 * task. Listeners receive a progress percentage, a real-time rate and an outcome: paused, failed,
 * cancelled or completed.
 */
package com.draletro.lpestimate.network.download;

public interface Downloader {

    /**
     * 添加下载监听器
     *
     * @param listener 下载监听器
     */
    void addListener(DownloadListener listener);

    /**
     * 移除下载监听器
     *
     * @param listener 下载监听器
     */
    void removeListener(DownloadListener listener);

    /**
     * start downloading
     */
    void start();

    /**
     * cancel downloading
     */
    void cancel();

    /**
     * 下载进度、暂停、取消监听
     */
    interface DownloadListener {
        void onProgress(int progress);

        void onRTSpeed(int rateBps);

        void onPaused();

        void onFailed(String reason);

        void onCancelled();

        void onCompleted(int avgSpeed);
    }

    /**
     * Marks the task as timed out. DownloaderImpl checks this flag before the request and after
     * each read, and ends the run when it is set.
     */
    void setTimedOut(boolean timedOut);
}
