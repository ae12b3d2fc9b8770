/*
 * After an image is saved to a local path, tells the user with a toast and, on request, asks the
 * media scanner to index the file as a PNG. An empty path is treated as a failed save and shows a
 * hint to enable storage permission. A null context returns without doing anything.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.File;

/**
 * 图片保存后统一处理
 */
public class ImageDownLoaderFinishUtils {


    public static void finish(Context context, String url, boolean scanFile) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            CommonUtils.showToast(context, "图片保存失败，请开启[存储权限]后重试!");
            return;
        }
        LoggerU.i("onImageLoaded ，url：" + url);
        try {
            CommonUtils.showToast(context, "图片已保存:\n" + url);
            // Keeps the leading separator, so "/sdcard/a/b.png" gives "/b.png". A path without a
            // separator throws here, so the scan is skipped after the toast has already shown.
            String fileName = url.substring(url.lastIndexOf(File.separator));
            LoggerU.i("onImageLoaded ，fileName：" + fileName);
            if (scanFile) {
                MediaScannerConnection.scanFile(context, new String[]{url}, new String[]{"image/png"}, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        LoggerU.d("onScanCompleted ，fileName：" + path);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
