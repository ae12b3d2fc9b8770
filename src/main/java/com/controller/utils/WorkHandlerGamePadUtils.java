/*
 * One process-wide background HandlerThread runs posted tasks in order. start creates it once,
 * stop ends it, and execute drops tasks while it is stopped. All three are synchronized, so any
 * thread may call them.
 */
package com.controller.utils;

import android.os.Handler;
import android.os.HandlerThread;

/** The pad's one worker thread, for input that must not block the UI (the direction stick's repeats). */
public class WorkHandlerGamePadUtils {
    private static final WorkHandlerGamePadUtils LOOPER_THREAD = new WorkHandlerGamePadUtils();
    private HandlerThread thread;
    private Handler handler;

    public static WorkHandlerGamePadUtils looperThread() {
        return LOOPER_THREAD;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread("gamepad-work");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            // quitSafely still runs tasks that are already due; a later start creates a new
            // thread.
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public synchronized void execute(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
