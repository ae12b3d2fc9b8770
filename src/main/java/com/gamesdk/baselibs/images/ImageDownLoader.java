/*
 * One shared instance holds the application context. Each downloadImage call starts a thread that
 * decodes the response straight from the stream, saves it through FileUtils.saveBitmap under a
 * time-based name and posts the bitmap and path to the main looper. An empty url, a response that
 * is not an image or an exception never calls the listener.
 */
package com.gamesdk.baselibs.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread, saves it to the pictures directory and reports the
 * bitmap and the saved file's path on the main thread. Failures are only logged.
 */
public class ImageDownLoader {

    public interface OnImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String filePath);
    }

    private static ImageDownLoader instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageDownLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageDownLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownLoader(context);
        }
        return instance;
    }

    public void downloadImage(final String url, final OnImageLoaderListener listener) {
        // An empty or null url returns at once, without starting a thread or calling the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    // decodeStream returns null for data it cannot decode; the thread then ends
                    // here without any callback.
                    if (bitmap == null) {
                        Logger.e("downloadImage: not an image " + url);
                        return;
                    }
                    // The millisecond timestamp gives each download its own file, so two downloads
                    // only share a name when they are saved in the same millisecond; the path is
                    // "" if saving failed, but the listener still gets the bitmap.
                    final String path = new FileUtils(context).saveBitmap("img_" + System.currentTimeMillis(), bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onImageLoaded(bitmap, path);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.e("downloadImage failed: " + url + ", " + e);
                }
            }
        }).start();
    }
}
