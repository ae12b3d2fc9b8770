package com.telderex.micro.download;

/**
 * Sends onSuccess to every listener registered on the given DownloadTask, in list order.
 */
public class DownloadSuccessNotifier implements Runnable {
    public final DownloadTask manager;

    public DownloadSuccessNotifier(DownloadTask manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (Downloader.DownloaderListener listener : manager.listeners) {
            listener.onSuccess();
        }
    }
}
