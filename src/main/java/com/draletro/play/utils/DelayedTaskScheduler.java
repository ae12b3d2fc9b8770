/*
 * Runs repeating callbacks on one shared background thread. A caller obtains a Task, then
 * schedule() stores its delay and callback and posts a message whose what is the task id. The
 * message handler looks that id up in the shared map, queues the next message after delayMs and
 * then runs the callback, so each task fires at once and then every delayMs until cancel() removes
 * it. The thread is created on the first post, and its looper quits when the last task is removed,
 * so a later post starts a fresh thread.
 */
package com.draletro.play.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DelayedTaskScheduler {
    /**
     * Single scheduler behind obtain(); every Task refers back to it.
     */
    private static DelayedTaskScheduler instance = new DelayedTaskScheduler();
    private Handler handler;
    private Handler.Callback messageCallback;
    private Map<Integer, Task> tasks;
    /**
     * Starts at 100 and is incremented before use, so the first id handed out is 101; ids are
     * never reused.
     */
    private static int taskIdCounter;

    static {
        taskIdCounter = 100;
    }


    private DelayedTaskScheduler() {
        this.tasks = new ConcurrentHashMap<Integer, Task>();
        this.messageCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                final int what = message.what;
                // A missing entry means the task was cancelled, so the message is dropped and its
                // repeat chain ends.
                final Task task = tasks.get(what);
                if (task != null) {
                    // re-arm before running so the task keeps repeating until cancelled
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(what, task.delayMs);
                    }
                    task.runCallback();
                }
                return true;
            }
        };
    }

    private synchronized Task createTask() {
        DelayedTaskScheduler.taskIdCounter++;
        final Task task = new Task(taskIdCounter, this);
        this.tasks.put(DelayedTaskScheduler.taskIdCounter, task);
        return task;
    }

    private synchronized void postTask(final int n) {
        if (this.handler == null) {
            final HandlerThread handlerThread = new HandlerThread("SchedulerEX");
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper(), this.messageCallback);
        }
        this.handler.sendEmptyMessage(n);
    }

    public static Task obtain() {
        return instance.createTask();
    }

    public static void dispatchRemove(final DelayedTaskScheduler delayedTaskScheduler,
                                      final int n) {
        delayedTaskScheduler.removeTask(n);
    }

    public static void dispatchTask(final DelayedTaskScheduler delayedTaskScheduler,
                                    final int n) {
        delayedTaskScheduler.postTask(n);
    }

    private synchronized void removeTask(final int n) {
        if (this.handler != null) {
            this.handler.removeMessages(n);
        }
        this.tasks.remove(n);
        // A task that was obtained but never cancelled keeps the map non-empty and so keeps the
        // thread alive.
        if (this.tasks.size() == 0 && this.handler != null) {
            this.handler.getLooper().quit();
            this.handler = null;
        }
    }

    public static class Task {
        private TaskCallback2 callback;
        private int taskId;
        private DelayedTaskScheduler scheduler;
        private int delayMs;

        public Task(final int taskId, final DelayedTaskScheduler scheduler) {
            this.taskId = taskId;
            this.scheduler = scheduler;
        }

        private void runCallback() {
            if (this.callback != null) {
                this.callback.run();
            }
        }

        public void cancel() {
            DelayedTaskScheduler.dispatchRemove(this.scheduler, this.taskId);
        }

        public void schedule(final int delayMs, final TaskCallback2 callback) {
            this.delayMs = delayMs;
            this.callback = callback;
            DelayedTaskScheduler.dispatchTask(this.scheduler, this.taskId);
        }

    }

    public interface TaskCallback2 {
        void run();
    }
}
