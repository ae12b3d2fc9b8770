/*
 * Keeps one instance per process, which holds the application context. Each downloadImage call
 * starts a new thread that reads the whole response into memory, decodes it, writes the raw bytes
 * to a file and posts the result to the main looper. The file name comes from the url's hash, so
 * the same url overwrites the same file. Any exception leaves the bitmap null and the path empty,
 * but the listener is still called.
 */
package com.game.usdk.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on a background thread, saves it under the app's pictures folder and hands
 * the bitmap and file path to the listener on the main thread (null and "" on failure).
 */
public class ImageDownLoader {
    private static ImageDownLoader instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String filePath);
    }

    private ImageDownLoader(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the contexts passed by later callers are ignored.
     */
    public static synchronized ImageDownLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownLoader(context);
        }
        return instance;
    }

    public void downloadImage(final String url, final OnImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Stays "" unless the file write, the last step in the try, completes.
                String path = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // The raw downloaded bytes are what gets saved, not a re-encoded bitmap; if
                    // decodeByteArray cannot decode them, the bitmap is null but the file is still
                    // written and its path returned.
                    byte[] data = out.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (dir == null) {
                        dir = context.getFilesDir();
                    }
                    // For example, a url whose hashCode is 255 gives img_ff.png; a negative hash
                    // gives eight hex digits.
                    File file = new File(dir, "img_" + Integer.toHexString(url.hashCode()) + ".png");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(data);
                    }
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    LoggerU.e("downloadImage failed: " + e.getMessage());
                }
                final Bitmap result = bitmap;
                final String filePath = path;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is called without a null check, so callers must pass one.
                        listener.onImageLoaded(result, filePath);
                    }
                });
            }
        }).start();
    }
}
