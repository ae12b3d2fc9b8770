/*
 * Measures round-trip time by sending timestamp packets on a dedicated handler thread and matching
 * the replies passed in through reportDelay. Each stamp stays in pendingStamps until a reply or
 * its timeout turns it into one sample. A reply that arrives after the timeout, or a reported
 * delay above timeoutMs, is recorded as 0, which counts as a loss. computeEstimate then reduces
 * all samples collected since the last call to a percentile RTT and a loss rate. start must run
 * before reportDelay has any effect, and every message is handled on the one handler thread.
 */
package com.draletro.core.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.player.PlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RttEstimator {

    private static final String LOG_TAG = "RTTEstimator";
    private static RttEstimator instance;

    private Handler handler;
    private RttListener listener;
    /**
     * Defaults used until init replaces them: a stamp every 3000 ms, a 1000 ms timeout, and the
     * 99th percentile.
     */
    private int periodMs = 3000;
    private int timeoutMs = 1000;
    private float validPercent = 0.99f;

    private static final int MSG_TIMESTAMP = 200;
    private static final int MSG_TIMEOUT = 201;
    private static final int MSG_DELAY = 202;

    /**
     * Samples are added on the handler thread and read by computeEstimate on the caller's thread,
     * so each access synchronizes on this list.
     */
    private final List<Integer> samples = new ArrayList<>();

    /**
     * Keyed by the stamp's timestamp; the map value is only a placeholder, and the map is touched
     * only on the handler thread.
     */
    private Map<Long, Object> pendingStamps = new HashMap<>();
    private Object lock = new Object();


    private RttEstimator() {
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int delay = 0;
            long ts = 0;
            switch (msg.what) {
                // Each stamp schedules its own timeout and the next stamp, so one MSG_TIMESTAMP
                // keeps the cycle going every periodMs until stop.
                case MSG_TIMESTAMP:
                    ts = MediaClock.getTimestamp();
                    byte[] timestampPacket = PacketCreator.createTimestampPacket(ts);
                    PlayerManager.getInstance().getInputSender().send(timestampPacket);
                    pendingStamps.put(ts, lock);

                    if (handler != null) {
                        Message msg1 = Message.obtain();
                        msg1.what = MSG_TIMEOUT;
                        msg1.obj = ts;
                        if (handler != null) {
                            handler.sendMessageDelayed(msg1, timeoutMs);
                            handler.sendEmptyMessageDelayed(MSG_TIMESTAMP, periodMs);
                        }
                    }
                    return true;
                case MSG_TIMEOUT:
                    // A stamp still pending at its timeout is recorded as a lost sample (0)
                    Long ts2 = (Long) msg.obj;
                    // If the reply has already removed this stamp, the timeout does nothing, so no
                    // stamp produces two samples.
                    if (pendingStamps.containsKey(ts2)) {
                        ts = ts2.longValue();
                    } else {
                        return true;
                    }
                    // Breaks to the shared code below with delay still 0, which records the stamp
                    // as lost.
                    break;
                case MSG_DELAY:
                    Bundle bundle = (Bundle) msg.obj;
                    ts = bundle.getLong("ts");
                    delay = bundle.getInt("delay");
                    if (pendingStamps.containsKey(ts)) {
                        // A late reply is folded into the loss count; for example, with timeoutMs
                        // 1000 a 1200 ms delay becomes 0.
                        if (delay > timeoutMs) {
                            delay = 0;
                        }
                        notifySample(delay);
                        pendingStamps.remove(ts);
                    }
                    return true;
                default:
                    return true;
            }
            notifySample(delay);
            pendingStamps.remove(ts);
            return true;
        }
    };

    /**
     * Passes each sample to the listener, if one is set, and to the stream stats, then keeps it
     * for the next computeEstimate.
     */
    private void notifySample(int delayMs) {
        if (listener != null) {
            listener.onSample(delayMs);
        }

        StreamMonitor.getInstance().getStats().onRtt(delayMs);

        synchronized(samples) {
            samples.add(delayMs);
        }
    }

    public static synchronized RttEstimator getInstance() {
        if (instance == null) {
            instance = new RttEstimator();
        }
        return instance;
    }

    public RttResult computeEstimate() {
        // Return an RTT of 0 if we've received no samples
        int rttMax99 = 0, lossRate10000 = 0;

        synchronized (samples) {
            // After sorting, lost samples (0) come first, so they never push up the percentile
            // value.
            Collections.sort(samples);

            // For example, 100 samples at 0.99 give index 98, the 99th smallest; a single sample
            // gives -1, which is clamped to 0.
            int percentileIndex = (int) (samples.size() * validPercent) - 1;
            if (percentileIndex < 0) {
                percentileIndex = 0;
            } else if (percentileIndex > samples.size() - 1) {
                percentileIndex = samples.size() - 1;
            }
            if (samples.size() > 0) {
                rttMax99 = samples.get(percentileIndex);
            }

            int lossSize = 0;
            for (int i = 0; i < samples.size(); i++) {
                if (samples.get(i) == 0) {
                    lossSize++;
                }
            }

            if (samples.size() > 0) {
                // The loss rate is in hundredths of a percent; for example, 3 zeros out of 200
                // samples give 150, or 1.5%.
                lossRate10000 = lossSize * 10000 / samples.size();
            }
            // Clearing here makes each estimate cover only the samples gathered since the previous
            // call.
            samples.clear();
        }

        VIULogger.water(3, LOG_TAG, "RTTEstimator lossRate=" + lossRate10000
                + ", Max99RTT=" + rttMax99);

        return new RttResult(rttMax99, lossRate10000);
    }

    /**
     * Changes apply to stamps and replies handled after the call, including on a thread that is
     * already running.
     */
    public void init(int periodMs, int timeoutMs, float percentValid) {
        VIULogger.water(3, LOG_TAG, "init: periodMs=" + periodMs
                + ", timeoutMs=" + timeoutMs
                + ", percentValid=" + percentValid);
        this.periodMs = periodMs;
        this.timeoutMs = timeoutMs;
        this.validPercent = percentValid;
    }

    /**
     * Passes the reply to the handler thread so pendingStamps is only touched there; before start
     * or after stop, the reply is dropped.
     */
    public void reportDelay(long ts, int delayMs) {
        Message msg = Message.obtain();
        msg.what = MSG_DELAY;
        Bundle data = new Bundle();
        data.putLong("ts", ts);
        data.putInt("delay", delayMs);
        msg.obj = data;

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void start() {
        VIULogger.water(3, LOG_TAG, "START->");
        // Stopping first means repeated starts never leave two threads sending stamps.
        stop();

        HandlerThread thread = new HandlerThread("RTTEstimator thread");
        thread.start();

        handler = new Handler(thread.getLooper(), messageCallback);
        handler.sendEmptyMessage(MSG_TIMESTAMP);
    }

    public void stop() {
        if (handler != null) {
            handler.removeMessages(MSG_TIMESTAMP);
            // Quitting the looper ends the thread, and any pending timeout or reply messages go
            // with it.
            handler.getLooper().quit();
            handler = null;
        }
        // stop also drops the listener and all gathered samples, so an estimate taken after stop
        // returns 0 RTT and 0 loss.
        listener = null;
        synchronized (samples) {
            samples.clear();
        }
    }

    public interface RttListener {
        void onSample(int delayMs);
    }

    public static class RttResult {
        public int rtt;
        public int lossRate;

        public RttResult(int rtt, int loss) {
            this.rtt = rtt;
            this.lossRate = loss;
        }
    }
}
