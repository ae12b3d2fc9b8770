/*
 * Runs each timer's task on one static daemon scheduler thread shared by every instance, so a slow
 * listener delays all timers. setListener or resume schedules the task when none is pending; pause
 * cancels it. stop also drops the listener, so resume does nothing until setListener is called
 * again. Each tick resets periodStart, which flush uses to report how long the current period has
 * run.
 */
package com.draletro.core.datareport.qualityReport.helper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Calls its listener every period on a shared background thread. It runs from setListener until
 * pause or stop; a repeating timer ticks until stopped, a single one ticks once.
 */
public class PeriodicTimer {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "quality-report-timer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final long periodMs;
    private final boolean repeating;
    private TimerListener listener;
    private ScheduledFuture<?> future;
    private long periodStart;
    private String tag = "";
    private String name = "";

    public PeriodicTimer(long period, TimeUnit unit, boolean repeating) {
        // Clamped to at least 1 ms, so a zero or sub-millisecond period still gives the scheduler
        // a positive delay.
        this.periodMs = Math.max(1, unit.toMillis(period));
        this.repeating = repeating;
    }

    public synchronized void setListener(TimerListener listener) {
        this.listener = listener;
        if (listener != null && future == null) {
            schedule();
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    private void schedule() {
        periodStart = System.currentTimeMillis();
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                TimerListener l;
                // Reads the listener and clears future under the lock, then calls the listener
                // outside it, so a listener can call pause or setListener without deadlock.
                synchronized (PeriodicTimer.this) {
                    l = listener;
                    periodStart = System.currentTimeMillis();
                    if (!repeating) {
                        // A single-shot timer clears future as it fires, so resume or setListener
                        // can schedule it again.
                        future = null;
                    }
                }
                if (l != null) {
                    l.onTick(periodMs);
                }
            }
        };
        future = repeating
                ? SCHEDULER.scheduleAtFixedRate(tick, periodMs, periodMs, TimeUnit.MILLISECONDS)
                : SCHEDULER.schedule(tick, periodMs, TimeUnit.MILLISECONDS);
    }

    /** Hands the time counted in the running period to onFlush. */
    public void flush() {
        TimerListener l;
        long elapsed;
        synchronized (this) {
            l = listener;
            // Zero when nothing is scheduled, for example after pause or after a single-shot timer
            // has fired.
            elapsed = future == null ? 0 : System.currentTimeMillis() - periodStart;
        }
        if (l != null) {
            l.onFlush(elapsed);
        }
    }

    /** Starts ticking again after pause. */
    public synchronized void resume() {
        if (listener != null && future == null) {
            schedule();
        }
    }

    /** Stops ticking until resume (or setListener). */
    public synchronized void pause() {
        if (future != null) {
            // cancel(false) lets a tick that is already running finish, so onTick may still arrive
            // once after pause returns.
            future.cancel(false);
            future = null;
        }
    }

    public synchronized void stop() {
        pause();
        listener = null;
    }

    @Override
    public String toString() {
        return "PeriodicTimer{" + name + tag + "," + periodMs + "ms}";
    }
}
