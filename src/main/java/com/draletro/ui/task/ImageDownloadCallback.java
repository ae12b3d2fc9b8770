package com.draletro.ui.task;

import com.draletro.ui.media.ImageCallback;

/**
 * Save callback for downloaded images. Any failure is reported as a directory creation failure.
 */
public class ImageDownloadCallback implements ImageCallback {

    public final ImageDownloadTask downloadTask;

    public ImageDownloadCallback(ImageDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onFailure() {
        downloadTask.postSaveFail("Failed to create directory");
    }
}
