/*
 * Static saveFile and readFile store UTF-8 text in the external files directory, falling back to
 * internal files when external storage is unavailable. The instance method saveBitmap writes a PNG
 * into a Pictures folder and asks the media scanner to index it. The text methods throw on I/O
 * errors, while saveBitmap catches them and returns "".
 */
package com.gamesdk.baselibs.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.gamesdk.baselibs.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Small text files of the SDK (saved accounts, debug switches) in the app's external files
 * directory (internal files when there is none), and saving pictures to the app's Pictures
 * directory, where the media scanner picks them up.
 */
public class FileUtils {

    private final Context context;

    public FileUtils(Context context) {
        // Holds the application context, so a FileUtils kept by a background thread does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    private static File dir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static void saveFile(Activity activity, String name, String content) throws Exception {
        // Overwrites any existing file of the same name; null content leaves an empty file.
        FileOutputStream out = new FileOutputStream(new File(dir(activity), name));
        try {
            out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The file's text, or "" when it does not exist. */
    public static String readFile(Activity activity, String name) throws Exception {
        File file = new File(dir(activity), name);
        // A missing file and an existing empty file both give "".
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Saves the bitmap as name.png; returns its path, or "" on failure. */
    public String saveBitmap(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // The fallback is a Pictures folder inside internal files, which the next step creates
            // when it is missing.
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // The scan is requested only after the stream is closed, so the scanner sees the
            // complete file; it runs asynchronously and its result is ignored.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("saveBitmap failed: " + e);
            return "";
        }
    }
}
