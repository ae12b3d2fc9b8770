/*
 * Saves a bitmap as a JPEG in the share directory and hands the file's absolute path to
 * YiKeShare.shareImage. It runs as a Runnable and does nothing when the bitmap is null.
 */
package com.telderex.micro.launch;

import android.graphics.Bitmap;

import com.telderex.share.ShareUtils;
import com.telderex.share.YiKeShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapShareTask implements Runnable {
    public final ShareBitmapCallback fragmentCallback;
    public final Bitmap bitmap;

    public BitmapShareTask(ShareBitmapCallback fragmentCallback, Bitmap bitmap) {
        this.fragmentCallback = fragmentCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            if (bitmap != null) {
                // Creates the share directory on first use, since FileOutputStream cannot create
                // missing parent directories.
                File dir = new File(ShareUtils.getShareDirPath(fragmentCallback.fragment.getActivity()));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A millisecond timestamp is used as the name, so each share gets its own file
                // unless two run in the same millisecond.
                File f = new File(dir, System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(f);
                // Quality 100 keeps maximum JPEG quality. The stream is flushed and closed before
                // sharing, so the file is complete when its path is passed on.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                YiKeShare.shareImage(f.getAbsolutePath(), 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
