/*
 * Runs named countdowns on one java.util.Timer that ticks every checkPeriod milliseconds. On each
 * tick the run method measures the wall-clock time since the previous tick. advance then adds that
 * time to every task that is not sleeping, and fires a task's listener once its elapsed time
 * reaches its timeout. A task fires once or repeats, depending on its repeat count, and is removed
 * when that count runs out. The timer starts on the first registration; stop cancels it and drops
 * every task, and all task changes go through methods synchronized on the manager.
 */
package com.draletro.core.common.timeout;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutManager {

    public String tag = "TimeoutManager";
    private Timer timer;
    private TimerTask timerTask;
    private long checkPeriod = 100L;//每次检查一遍任务队列（毫秒）
    private long lastTickTime = 0L;
    /**
     * Set when the timer is scheduled and cleared by stop; registerWithOptions starts the timer
     * only while this is false.
     */
    private boolean running = false;

    private static TimeoutManager instance;
    private ConcurrentHashMap<String, TimeoutTask> tasks = new ConcurrentHashMap<>(); //主要的任务队列

    public TimeoutManager() {
        new ConcurrentHashMap<>();
    }

    //时钟线程的主要行动
    private synchronized void advance(long elapsedMillis) {
        if (tasks != null) {
            Iterator<TimeoutTask> it = tasks.values().iterator();

            while (it.hasNext()) {
                TimeoutTask task = it.next();
                if (task != null) {
                    //               判断该任务是否sleep中
                    boolean sleeping = false;
                    // pause alone does not stop the count: a paused task sleeps only while the
                    // DataCenter user state is also paused.
                    if (task.paused && DataCenter.getInstance().getUserState().isPaused()) { //sleep状态由paused和用户状态来判断
                        sleeping = true;
                    }

                    if (!sleeping)
                        task.elapsedMillis += elapsedMillis; //如果task不在sleep中，那么流逝时间累积  时间增量

                    if (task.elapsedMillis >= task.timeoutMillis) { //流逝时间大于超时时间时的处理方式
                        TimeoutListener callback = task.callback; //获得回调
                        // A repeat of 0 stays 0, so the task is removed after one firing; 3 counts
                        // down 2, 1, 0 for three firings; a negative count is never decremented,
                        // so the task repeats until unregistered.
                        if(task.repeatCount > 0) task.repeatCount--; //当声明这个timeout多次的时候，需要根据剩余次数分别处理

                        if (task.repeatCount == 0) {
                            it.remove(); //如果没有剩余持续的时间或者这是一个单次任务，那么它就要被删除了
                        } else {
                            task.resetElapsed(); //在有剩余次数的情况下，需要把流逝时间重新计算
                        }

                        // The task is removed or reset before its callback runs, so a callback
                        // that registers the same key keeps its new task; callbacks run on the
                        // timer thread while this lock is held.
                        if (callback != null) {
                            callback.onTimeout(task.key, task.timeoutMillis); //这一步，把key和delay返回给callback
                        }
                    }
                }
            }
        }
    }

    public static TimeoutManager getInstance() {
        synchronized (TimeoutManager.class) {
            if (instance == null) {
                instance = new TimeoutManager();
            }
        }
        return instance;
    }

    /**
     * Called only under the manager lock while running is false; stop nulls the Timer because a
     * cancelled Timer cannot schedule again, so a fresh one is built here.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    long elapsedTime = 0L; //距上次检查流逝的时间
                    elapsedTime = now - lastTickTime;
                    advance(elapsedTime);
                    lastTickTime = now;
                }
            };
        }
        if (timer != null && timerTask != null) {
            running = true;
            // Seeding lastTickTime just before scheduling keeps the first tick's increment near
            // zero rather than the whole epoch time.
            lastTickTime = System.currentTimeMillis();
            timer.schedule(timerTask, 0, checkPeriod);
        }
    }

    public synchronized void stop() {
        VIULogger.water(Log.INFO, tag, "clean timers");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (tasks != null) {
            tasks.clear();
        }
        running = false;
    }

    /**
     * Elapsed time is kept, so a timeout lowered below it fires on the next tick; setTimeoutMillis
     * ignores non-positive values.
     */
    public synchronized void updateTimeout(String key, long timeout) {
        if (tasks != null && tasks.containsKey(key)) {
            TimeoutTask task = tasks.get(key);
            task.setTimeoutMillis(timeout);
        }
    }

    public void register(String key, long timeout, TimeoutListener handler) {
        register(key, timeout, 0, handler);
    }

    public void register(String key, long timeout, int repeat,
                         TimeoutListener handler) {
        registerWithOptions(key, timeout, repeat, handler, false);
    }

    /**
     * Always installs a new task, so re-registering a key restarts its count from zero and clears
     * any pause. With forcedCallback the handler is also called once right away on the caller's
     * thread, outside the lock, without using up a repeat; the handler must then be non-null.
     */
    public void registerWithOptions(String key, long timeout, int repeat,
                                    TimeoutListener handler, boolean forcedCallback) {
        synchronized (this) {
            if (!running) //定时器已启动的情况下，直接注册即可
                startTimer();

            TimeoutTask task = new TimeoutTask(key, timeout, repeat, handler);
            //将task加到tasks（沉睡的或者新的）
            // tasks队列中可能存在key相同而delay不同的任务
            if (tasks.containsKey(key))
                tasks.replace(key, task);
            else
                tasks.put(key, task);
        }
        if (forcedCallback) {
            handler.onTimeout(key, timeout);
        }
    }

    //判断某个key是否在现队列中
    public synchronized boolean contains(String key) {
        return (tasks != null && tasks.containsKey(key));
    }

    public synchronized void pause(String key) {
        if (tasks != null && tasks.containsKey(key)) {
            TimeoutTask task = tasks.get(key);
            task.paused = true;
        }
    }

    //任务注销/删除
    public synchronized void unregister(String key) {
        // Null and empty keys are ignored; ConcurrentHashMap would throw on a null key.
        if (tasks != null && key != null && key.length() > 0)
            if (tasks.containsKey(key))
                tasks.remove(key);
    }


    public synchronized boolean isRunning(String key) {
        return contains(key);
    }

    /**
     * Starts the registered task counting from zero, clearing any pause.
     */
    public synchronized void start(String key) {
        if (tasks != null && tasks.containsKey(key)) {
            TimeoutTask task = tasks.get(key);
            task.paused = false;
            task.resetElapsed();
        }
    }

    public void cancel(String key) {
        unregister(key);
    }
}
