/*
 * Provides one lazily created Executor that runs tasks on a background-priority HandlerThread.
 * start() must be called before execute() does anything, and stop() shuts the thread down so that
 * a later start() creates a new one.
 */
package com.draletro.play.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.Executor;

public class SharedExecutor {

    private static HandlerExecutor instance;

    public static HandlerExecutor getInstance() {
        if (instance == null) {
            instance = new HandlerExecutor();
        }
        return instance;
    }

    public static class HandlerExecutor implements Executor {

        private Handler handler;
        private HandlerThread thread;


        public HandlerExecutor() {
            handler = null;
            thread = null;
        }

        public void start() {
            // Calling start() again while it is running does nothing.
            if (this.handler == null) {
                final HandlerThread thread = new HandlerThread("HandlerThreadExecutor", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                this.thread = thread;
                this.handler = new Handler(this.thread.getLooper());
            }
        }

        public void stop() {
            if (this.handler == null) {
                return;
            }
            // quitSafely, available from API 18, still runs messages that are already due; quit on
            // older releases drops every pending message.
            if (Build.VERSION.SDK_INT >= 18) {
                thread.quitSafely();
            }
            else {
                thread.quit();
            }
            this.handler = null;
            this.thread = null;
        }

        @Override
        public void execute(final Runnable runnable) {
            // Runnables given before start() or after stop() are silently dropped.
            if (this.handler != null) {
                this.handler.post(runnable);
            }
        }
    }
}
