/*
 * A lazily created singleton sends a timestamp probe every interval and matches echoes back by
 * that timestamp. pending maps each sent stamp to its wall-clock send time. onPing removes a match
 * and reports the round trip, while each probe run first expires entries older than the timeout.
 * start always stops any earlier run before beginning, and stop or release ends probing.
 */
package com.draletro.core.datareport.qualityReport.helper;

import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.player.PlayerManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Round-trip probes of the quality reports: every interval a timestamp packet goes out on the
 * input stream; the stream echoes it back (onPing), and a probe without an echo within the
 * timeout counts as lost.
 */
public class QualityReportHelper {

    public interface RttCallback {
        void onRttSent(long timestamp);

        void onRttReceived(long timestamp, int rtt);

        void onRttTimeout();
    }

    private static QualityReportHelper instance;
    private final Map<Long, Long> pending = new ConcurrentHashMap<>();
    private ScheduledExecutorService scheduler;
    private RttCallback callback;
    private long timeoutMs;

    public static synchronized QualityReportHelper getInstance() {
        if (instance == null) {
            instance = new QualityReportHelper();
        }
        return instance;
    }

    /**
     * The first probe waits one interval. With intervalMs of 0 the first run is immediate, and
     * later runs repeat every 1 ms.
     */
    public synchronized void start(long intervalMs, long timeoutMs, RttCallback callback) {
        stop();
        this.callback = callback;
        this.timeoutMs = timeoutMs;
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "quality-rtt");
                thread.setDaemon(true);
                return thread;
            }
        });
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                probe();
            }
        }, intervalMs, Math.max(1, intervalMs), TimeUnit.MILLISECONDS);
    }

    private void probe() {
        RttCallback cb = callback;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, Long>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> entry = it.next();
            // Timeouts are checked only when the next probe runs, so a lost probe is reported
            // between timeoutMs and timeoutMs plus one interval after it was sent.
            if (now - entry.getValue() >= timeoutMs) {
                it.remove();
                if (cb != null) {
                    cb.onRttTimeout();
                }
            }
        }
        long ts = MediaClock.getTimestamp();
        // Keyed by stream timestamp, so two probes with the same stamp overwrite each other's
        // entry.
        pending.put(ts, now);
        PlayerManager.getInstance().getInputSender().send(PacketCreator.createTimestampPacket(ts));
        if (cb != null) {
            cb.onRttSent(ts);
        }
    }

    /** An echoed probe: clientTime is the stamp sent, nowTime the stream clock on arrival. */
    public void onPing(long clientTime, long nowTime, int size) {
        // Unknown or already expired stamps are ignored, so an echo that arrives after
        // onRttTimeout is never also counted as received.
        if (pending.remove(clientTime) == null) {
            return;
        }
        RttCallback cb = callback;
        if (cb != null) {
            // rtt is nowTime minus the sent stamp, both on the stream clock; for example, sent at
            // 1000 and echoed at 1045 gives 45.
            cb.onRttReceived(nowTime, (int) (nowTime - clientTime));
        }
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        pending.clear();
    }

    public synchronized void release() {
        stop();
        callback = null;
    }
}
