/*
 * Events a Downloader fires on the main thread for one download.
 */
package com.gamesdk.baselibs.network.download;

/**
 * Progress of a Downloader, reported on the main thread.
 */
public interface DownloadListener {

    void onStart();

    /**
     * Only called once totalSize is above zero.
     */
    void onUpdate(long downloadSize, long totalSize);

    void onPause();

    void onComplete();

    void onError();
}
