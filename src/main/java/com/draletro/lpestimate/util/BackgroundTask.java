/*
 * Runs one unit of work off the main thread and delivers its outcome on the main thread. Each
 * execute call starts a new thread named estimate-task. That thread runs doInBackground and then
 * posts onSuccess with the value, or, if an Exception was thrown, logs it and posts onFailure.
 */
package com.draletro.lpestimate.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on its own thread, then onSuccess with its value (or onFailure if it threw)
 * on the main thread.
 */
public abstract class BackgroundTask<T> {

    public abstract T doInBackground();

    public abstract void onSuccess(T result);

    public abstract void onFailure();

    public void execute() {
        // Bound to the main looper rather than the caller's, so execute may be called from any
        // thread and the callbacks still run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = doInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    Logger.error("BackgroundTask", "doInBackground: " + e);
                    // onFailure receives no exception, so the cause reaches only the log line
                    // above.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure();
                        }
                    });
                }
            }
        }, "estimate-task").start();
    }
}
