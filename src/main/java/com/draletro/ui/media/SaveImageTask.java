/*
 * Creates the directory if needed, writes the bitmap as a quality-100 JPEG and, when asked,
 * announces the file to the media scanner, all on the thread that calls run. The callback is
 * invoked on that same thread. Every failure path calls onFailure and returns at once, so the
 * callback gets exactly one call per run.
 */
package com.draletro.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as "&lt;prefix&gt;_&lt;time&gt;.jpg" into a directory, optionally tells the
 * media scanner so it shows in the album, and reports the file or the failure.
 */
public class SaveImageTask implements Runnable {
    private final Activity activity;
    private final String dir;
    private final String prefix;
    private final Bitmap bitmap;
    private final boolean scan;
    private final ImageCallback callback;

    public SaveImageTask(Activity activity, String dir, String prefix, Bitmap bitmap, boolean scan,
                         ImageCallback callback) {
        this.activity = activity;
        this.dir = dir;
        this.prefix = prefix;
        this.bitmap = bitmap;
        this.scan = scan;
        this.callback = callback;
    }

    @Override
    public void run() {
        File folder = new File(dir);
        // An existing directory is used as it is; otherwise mkdirs must succeed, or the save fails
        // before any file is created.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            fail();
            return;
        }
        File file = new File(folder, prefix + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // 100 is the top of compress's 0 to 100 quality scale; a false return is treated as a
            // failed save.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                fail();
                return;
            }
            out.flush();
        } catch (IOException e) {
            fail();
            return;
        } finally {
            MediaUtils.closeQuietly(out);
        }
        // The scan broadcast needs the activity; without one the file is still saved and reported
        // but not announced to the media scanner.
        if (scan && activity != null) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        if (callback != null) {
            callback.onSuccess(file);
        }
    }

    private void fail() {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
