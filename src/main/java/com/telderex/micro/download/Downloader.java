/*
 * Declares the control and query surface of one download. Listeners are added and removed, start,
 * pause and cancel drive it, and the getters report progress, sizes, speeds, location, the
 * wifi-only setting, extras and a numeric status. DownloaderImpl drives one through this
 * interface: it forwards DownloaderListener callbacks to its own event and reads getRealSpeedKbps
 * on every progress report. Callbacks carry progress and speed, or an error code and message.
 * onBuffering is a separate cache-progress report.
 */
package com.telderex.micro.download;

import android.os.Bundle;

/**
 * Unified download operation interface
 */

public interface Downloader {
    /**
     * Add download listener
     *
     * @param listener Listener
     */
    void addListener(DownloaderListener listener);

    /**
     * Remove download listener
     *
     * @param listener Listener
     */
    void removeListener(DownloaderListener listener);

    /**
     * Start download
     */
    void start();

    /**
     * Pause download
     */
    void pause();

    /**
     * Cancel download
     */
    void cancel();



    /**
     * Get download progress
     */
    int getProgress();

    /**
     * Is downloading
     *
     * @return Is downloading
     */
    boolean isDownloading();

    /**
     * Is download complete
     *
     * @return Is download complete
     */
    boolean isCompleted();

    /**
     * Get downloaded bytes
     *
     * @return Downloaded bytes
     */
    long getDownloadedSize();

    /**
     * Get total bytes
     *
     * @return Total bytes
     */
    long getTotalSize();

    /**
     * Get download speed
     *
     * @return Download speed
     */
    long getSpeed();

    /**
     * Get real-time download speed (KB/s)
     *
     * @return Real-time download speed in integer
     */
    int getRealSpeedKbps();

    /**
     * Get download URL
     *
     * @return Url
     */
    String getUrl();

    /**
     * Get file name
     *
     * @return File name
     */
    String getFileName();

    /**
     * Get download save path
     *
     * @return Download save path
     */
    String getSavePath();

    /**
     * Set whether to download using wifi only
     *
     * @param wifiOnly Whether wifi only
     */
    void setWifiOnly(boolean wifiOnly);

    /**
     * Set extras
     *
     * @param extras extras
     */
    void setExtras(Bundle extras);

    /**
     * Get extras
     *
     * @return extras
     */
    Bundle getExtras();

    /**
     * Numeric state of the download; the interface defines no constants for its values.
     */
    int getStatus();

    /**
     * The callback set a Downloader reports to. DownloaderImpl's listener passes the second
     * onProgress value divided by 1024 to its event and ignores onBuffering entirely.
     */
    interface DownloaderListener {
        /**
         * Download started callback
         */
        void onStart();

        /**
         * Download paused callback
         */
        void onPaused();

        /**
         * Download progress callback
         *
         * @param progress Progress
         * @param speed    Current download speed
         */
        void onProgress(int progress, long speed);

        /**
         * Update cache progress
         *
         * @param progress  Progress
         * @param speedKbps Download speed
         */
        void onBuffering(int progress, long speedKbps);

        /**
         * Called after download finished successfully
         */
        void onSuccess();

        /**
         * Callback after download failed
         *
         * @param responseCode Error code
         * @param errorMessage Error message
         */
        void onFailed(int responseCode, String errorMessage);
    }

}
