/*
 * Handler callback that writes a video dump. Message 1 opens a new timestamped file in the app's
 * external cache directory, and message 2 appends the message's byte array to it, flushing after
 * each write. Writes are dropped until an open succeeds, and any other message code is ignored.
 */
package com.draletro.core.capture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class VideoDumpHandler implements Handler.Callback {
    private String fileExtension;
    private FileOutputStream outputStream = null;
    private Context context;
    public VideoDumpHandler(Context context, String fileExtension) {
        this.context = context;
        this.fileExtension = fileExtension;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Date date = new Date();
                // 时间格式如 0106_072418
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.getDefault());
                // getExternalCacheDir can return null when external storage is unavailable, in
                // which case no file is opened; e.g. "videodump_0106_072418.H264".
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    outputStream = null;
                    break;
                }
                String path = cacheDir.getAbsolutePath() + File.separator + "videodump_"+dateFormat.format(date) + "."+ fileExtension;
                CaptureLogger.info("VideoDump", "dump video create file: " + path);
                try {
                    // A failed open leaves outputStream null, so later writes are skipped instead
                    // of failing.
                    outputStream = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    outputStream = null;
                }
                break;
            }
            case 2: {
                try {
                    // If opening failed the stream is null and nothing is written.
                    if (outputStream == null) {
                        break;
                    }
                    // msg.obj must be a byte[]; any other object throws ClassCastException, which
                    // is not caught here because only IOException is.
                    outputStream.write((byte [])msg.obj);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Returns true for every message, so the owning Handler's own handleMessage is not called
        // for messages routed here.
        return true;
    }
}
