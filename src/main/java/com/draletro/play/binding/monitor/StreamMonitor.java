/*
 * Singleton that drives periodic stream statistics. init builds the StreamStats with the
 * configured sampling interval and must run before start, because the tick and getLaggedDetector
 * use it. start creates a HandlerThread and the three monitor modules, and starts the enabled
 * ones. It then posts a self-repeating tick that takes a snapshot, passes it to every listener and
 * expires stale values. stop cancels the tick, quits the thread, and stops and discards the
 * modules.
 */
package com.draletro.play.binding.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.binding.video.MediaClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamMonitor {
    private static StreamMonitor instance;
    private Context appContext;
    private StreamStats stats;
    private int intervalMs;
    /**
     * Copy-on-write, so listeners may be added or removed from any thread while a tick iterates
     * them.
     */
    private final List<StreamListener> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private List<MonitorModule> handlers = new ArrayList<>();

    private StreamMonitor() {
    }

    public static StreamMonitor getInstance() {
        if (instance == null) {
            instance = new StreamMonitor();
        }
        return instance;
    }

    public Metrics.LaggedDetector getLaggedDetector() {
        return stats.getLaggedDetector();
    }

    public StreamMonitor init(Context context) {
        appContext = context.getApplicationContext();
        intervalMs = Metrics.getSampleIntervalMs();
        stats = new StreamStats(appContext, intervalMs);
        return this;
    }

    public void addListener(StreamListener listener) {
        listeners.add(listener);
    }

    public StreamStats getStats() {
        return stats;
    }

    public void removeListener(StreamListener listener) {
        listeners.remove(listener);
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The next tick is queued before the work, so the period counts from the start of each
            // tick. After stop the handler is null and the chain ends.
            if (msg.what == 1) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1, intervalMs);
                }
                // The snapshot is taken before checkTimeout, so values that expire at this tick
                // still appear in it and read as reset from the next tick on.
                StreamSnapshot snapshot = stats.snapshot();
                long currentTime = MediaClock.now();
                collectSnapshot(currentTime, snapshot);
                stats.checkTimeout(currentTime);
            }
            return true;
        }
    };

    public void start() {
        VIULogger.water(Log.DEBUG, "StreamMonitor", "start");
        // The thread and handler are created once and reused until stop clears them.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("stream-monitor");
            thread.start();
            handler = new Handler(thread.getLooper(), messageCallback);
        }
        handlers.add(new com.draletro.play.binding.monitor.handle.DxReportUnit());
        handlers.add(new com.draletro.play.binding.monitor.handle.AppDispatchUnit());
        handlers.add(new com.draletro.play.binding.monitor.handle.QosReporter());
        for (MonitorModule handler : handlers) {
            if (handler.isEnabled()) {
                handler.start();
            }
        }
        // Here handler is the field again; the loop variable above shadows it only inside the
        // loop.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, intervalMs);

        }
    }


    public void stop() {
        VIULogger.water(Log.DEBUG, "StreamMonitor", "stop");
        if (handler != null) {
            handler.removeMessages(1);
        }
        // Quitting the looper ends the thread, so a later start creates a new one.
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
        for (MonitorModule handler : handlers) {
            if (handler.isEnabled()) {
                handler.stop();
            }
        }
        handlers.clear();
    }

    private void collectSnapshot(long currentTime, StreamSnapshot snapshot) {
        for (StreamListener listener : listeners) {
            listener.onSnapshot(currentTime, snapshot);
        }
    }
}
