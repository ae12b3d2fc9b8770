package com.telderex.micro.download2;

import android.content.Context;
import com.telderex.micro.callback.DownloadMarker;
import com.telderex.micro.callback.DownloadTask;
import com.telderex.micro.download.ApkDownloader;
import com.telderex.micro.download.LocalGameConfig;
import com.telderex.micro.storage.StoragePaths;

public class DownloaderFactory {

    /**
     * apkDownloadEnabled wins when both flags are set. Returns null when neither is set, so callers must
     * check the result.
     */
    public static DownloadTask create(final Context context, final DownloadMarker marker) {
        if (StoragePaths.apkDownloadEnabled) {
            return new ApkDownloader(context, marker);
        }
        else if (StoragePaths.resDownloadEnabled){
            return new LocalGameConfig(context, marker);
        }
        return null;
    }
}
