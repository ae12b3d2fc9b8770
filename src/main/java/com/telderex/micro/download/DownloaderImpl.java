/*
 * Adapts the SDK downloader interface onto a Downloader taken from DownloaderManager, and init
 * must run first. init sets the shared app context if none is set yet, then picks the external
 * "download" files directory, or an internal one when that is null. It builds the target path from
 * the url's file name and registers one listener. That listener relays each Downloader callback to
 * the current event, and release clears the event so later callbacks go nowhere. start, pause,
 * isFinished and getRealSpeedKbps go straight to the downloader.
 */
package com.telderex.micro.download;

import android.content.Context;
import android.os.Bundle;

import com.telderex.base.YiKeApp;
import com.telderex.micro.util.FileUtils;
import com.telderex.sdk.YiKeDownloader;

import java.io.File;

/**
 * The SDK's generic file downloader: one resumable {@link DownloadTask} of the shared
 * {@link DownloaderManager}, saved under the app's "download" directory.
 */
public class DownloaderImpl implements YiKeDownloader {
    public Downloader downloader;
    public Event event;
    public String filePath;

    public final Downloader.DownloaderListener listener = new Downloader.DownloaderListener() {
        @Override
        public void onStart() {
            if (event != null) {
                event.onStart();
            }
        }

        @Override
        public void onPaused() {
            if (event != null) {
                event.onPaused();
            }
        }

        @Override
        public void onProgress(int progress, long downloadedLength) {
            if (event != null) {
                // The second value is divided by 1024 before reaching the event, so 5120 becomes
                // 5. The speed is then read fresh from the downloader.
                event.onProgress((int) (downloadedLength / 1024));
                event.onRealSpeed(downloader.getRealSpeedKbps());
            }
        }

        @Override
        public void onBuffering(int progress, long downloadedLength) {
        }

        @Override
        public void onSuccess() {
            if (event != null) {
                event.onSuccess(filePath);
            }
        }

        @Override
        public void onFailed(int responseCode, String errorMessage) {
            if (event != null) {
                event.onFailed(responseCode, errorMessage);
            }
        }
    };

    /**
     * @param url    the file to download
     * @param config optional; "md5" turns on the MD5 check of the finished file
     */
    @Override
    public void init(Context context, String url, Event event, Bundle config) {
        if (YiKeApp.sContext == null) {
            YiKeApp.setContext(context);
        }
        this.event = event;
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        String fileName = FileUtils.getFileNameFromUrl(url);
        String md5 = config != null ? config.getString("md5", "") : "";
        filePath = new File(dir, fileName).getAbsolutePath();
        // md5 is empty when config is null or has no "md5" entry, and the next line then leaves
        // verifyMd5 false. That cast requires the manager to return a DownloadTask, or it throws
        // ClassCastException.
        downloader = DownloaderManager.getInstance().createDownloader(url, dir.getAbsolutePath(), fileName, url, md5);
        ((DownloadTask) downloader).verifyMd5 = md5.length() > 0;
        downloader.addListener(listener);
    }

    @Override
    public void start() {
        downloader.start();
    }

    @Override
    public void pause() {
        downloader.pause();
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean isFinished() {
        return downloader.isCompleted();
    }

    @Override
    public void release() {
        // downloader is null when init never ran. The event is cleared either way, so callbacks
        // arriving later are dropped.
        if (downloader != null) {
            downloader.removeListener(listener);
        }
        event = null;
    }

    @Override
    public int getRealSpeedKbps() {
        return downloader.getRealSpeedKbps();
    }
}
