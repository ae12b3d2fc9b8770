package com.draletro.ui.task;

import com.draletro.ui.media.ImageCallback;

import java.io.File;

/**
 * Save callback for downloaded images. A saved file is reported as saved to the album; any
 * failure is reported as a directory creation failure.
 */
public class ImageDownloadCallback implements ImageCallback {

    public final ImageDownloadTask downloadTask;

    public ImageDownloadCallback(ImageDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onSuccess(File file) {
        downloadTask.postSaveSuccess(file);
    }

    @Override
    public void onFailure() {
        downloadTask.postSaveFail("Failed to create directory");
    }
}
