/*
 * Serves one pending frame-capture request at a time through a process-wide singleton.
 * captureFrame records the callback and then does one of two things. For a StreamView, it copies
 * the surface into a bitmap with PixelCopy; otherwise it leaves the request for a renderer that
 * polls isEnabled and calls submitBitmap. submitBitmap takes and clears the callback under the
 * lock and then calls it outside the lock, so each request is answered at most once.
 */
package com.draletro.play.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.binding.video.LightPlayViewManager;

/**
 * Captures one frame of the stream for captureFrame. A renderer that draws frames itself (the
 * RTC sink) checks isEnabled() and hands a frame to submitBitmap; otherwise the picture is copied
 * from the stream's SurfaceView.
 */
public class FrameCaptureManager {
    private static FrameCaptureManager instance;
    private OnFrameCaptureCallback pending;

    public static synchronized FrameCaptureManager getInstance() {
        if (instance == null) {
            instance = new FrameCaptureManager();
        }
        return instance;
    }

    public synchronized void prepare() {
        pending = null;
    }

    public synchronized void release() {
        pending = null;
    }

    /**
     * True while a capture is waiting for a frame.
     */
    public synchronized boolean isEnabled() {
        return pending != null;
    }

    public void captureFrame(OnFrameCaptureCallback callback) {
        synchronized (this) {
            // A new request replaces one that is still waiting, and the replaced callback is never
            // called.
            pending = callback;
        }
        LightPlayView playView = LightPlayViewManager.getInstance().getPlayView();
        SurfaceView view = playView != null ? playView.getStreamView() : null;
        if (view == null || !(view instanceof com.draletro.play.ui.StreamView)) {
            // The RTC renderer delivers the frame through submitBitmap.
            return;
        }
        // PixelCopy needs API 24, and a bitmap cannot be made at zero size. In both cases the
        // callback is answered with null at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || view.getWidth() <= 0 || view.getHeight() <= 0) {
            submitBitmap(null);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            // The copy result is delivered on the main thread through the Handler passed below.
            PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int result) {
                    submitBitmap(result == PixelCopy.SUCCESS ? bitmap : null);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (IllegalArgumentException e) {
            submitBitmap(null);
        }
    }

    /**
     * Hands the frame to the waiting callback once; later frames are ignored until the next
     * captureFrame. A null bitmap tells the callback that no frame could be had.
     */
    public void submitBitmap(Bitmap bitmap) {
        OnFrameCaptureCallback callback;
        synchronized (this) {
            callback = pending;
            pending = null;
        }
        if (callback != null) {
            callback.onFrameCaptured(bitmap);
        }
    }
}
