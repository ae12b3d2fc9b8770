/*
 * Gathers playback events into per-metric accumulators and turns them into StreamSnapshot objects.
 * Event methods stamp each value with MediaClock.now() and feed one accumulator each. onFrame
 * drives the frame window, fps, byte rate and both lag trackers. snapshot() copies current results
 * into a new snapshot, publishes it through a volatile field for getSnapshot, and writes some
 * values to the DataCenter stream data. checkTimeout resets the members of collectors; the lag
 * detector and estimator are not among them and never expire.
 */
package com.draletro.play.binding.monitor;

import android.content.Context;
import android.util.LruCache;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.binding.video.MediaClock;

import java.util.ArrayList;
import java.util.List;

public class StreamStats implements Expirable {
    private int windowSize;
    private int frameCountWindow;
    private long lastWindowMs;
    private int lastWindowFrames;

    private int lastFrameIndex;


    /**
     * Total of frame indexes skipped since creation; it is never reset.
     */
    private int lostFrames;
    private volatile StreamSnapshot snapshot;
    /**
     * Send stamps awaiting decode, bounded to 500 entries by the LRU. The stored value serves only
     * as a non-null marker.
     */
    private final LruCache<Long, Object> pendingFrames = new LruCache<>(500);
    private Metrics.AverageCalculator bitrateAverage;
    private Metrics.AverageCalculator delayAverage;
    private Metrics.ResettableValue jitterValue;
    private Metrics.AverageCalculator frameIntervalAverage;
    private Metrics.AverageCalculator rttAverage;
    private Object lock = new Object();

    private Metrics.FpsCalculator fpsCalculator;
    private Metrics.ResettableValue ping;
    private Metrics.ResettableValue packetLossRate;
    private Metrics.ResettableValue videoBitrate;
    private Metrics.ResettableValue audioBitrate;
    private Metrics.ResettableValue maxLagValue;
    private Metrics.BitrateCalculator bitrateCounter;
    private Metrics.ResettableValue frameRateValue;
    private Metrics.ResettableValue fpsFallback;
    private List<Expirable> collectors = new ArrayList<>();
    private Metrics.LaggedDetector laggedDetector;
    private Metrics.LaggedEstimator lagEstimator;
    private Metrics.AverageCalculator frameSizeAverage;

    public StreamStats(Context context, int windowSize) {
        context.getApplicationContext();
        this.windowSize = windowSize;

        // windowSize serves as both window length and timeout, so a metric with no sample for more
        // than one window reads as reset.
        bitrateAverage = new Metrics.AverageCalculator(windowSize, windowSize);
        delayAverage = new Metrics.AverageCalculator(windowSize, windowSize);
        // Timeouts differ per value: jitter falls back after 200 ms, ping to 499 after 10 s,
        // packet loss to 0 after 6 s, and the other plain values below to 0 after 4 s.
        jitterValue = new Metrics.ResettableValue(200);
        frameIntervalAverage = new Metrics.AverageCalculator(windowSize, windowSize);
        rttAverage = new Metrics.AverageCalculator(windowSize, windowSize);

        fpsCalculator = new Metrics.FpsCalculator(windowSize, windowSize);
        ping = new Metrics.ResettableValue(10000, 499);
        packetLossRate = new Metrics.ResettableValue(6000, 0);
        videoBitrate = new Metrics.ResettableValue(4000);
        audioBitrate = new Metrics.ResettableValue(4000);
        maxLagValue = new Metrics.ResettableValue(4000);
        bitrateCounter = new Metrics.BitrateCalculator(windowSize, windowSize);
        frameRateValue = new Metrics.ResettableValue(4000);
        fpsFallback = new Metrics.ResettableValue(4000);
        laggedDetector = new Metrics.LaggedDetector();
        lagEstimator = new Metrics.LaggedEstimator();
        frameSizeAverage = new Metrics.AverageCalculator(windowSize, windowSize);
        // Only the members added here are expired by checkTimeout.
        collectors.add(bitrateAverage);
        collectors.add(delayAverage);
        collectors.add(jitterValue);
        collectors.add(frameIntervalAverage);
        collectors.add(rttAverage);
        collectors.add(fpsCalculator);
        collectors.add(ping);
        collectors.add(packetLossRate);
        collectors.add(videoBitrate);
        collectors.add(audioBitrate);
        collectors.add(maxLagValue);
        collectors.add(bitrateCounter);
        collectors.add(frameRateValue);
        collectors.add(fpsFallback);
        collectors.add(frameSizeAverage);

    }

    private void fillSnapshot(StreamSnapshot snapshot) {
        snapshot.ping = ping.getValue();
        snapshot.packetLoss = packetLossRate.getValue();
        snapshot.delay = delayAverage.getValue();
        snapshot.maxDelay = delayAverage.getMax();
        // A delay average of 0 or less, as after a timeout, is replaced by the latest jitter
        // value.
        if (snapshot.delay <= 0) {
            snapshot.delay = jitterValue.getValue();
        }
        snapshot.bitrate = getBitrateAverage();
        snapshot.frameInterval = frameIntervalAverage.getValue();
        snapshot.maxFrameInterval = frameIntervalAverage.getMax();
        snapshot.rtt = getJitter();
        snapshot.fps = fpsCalculator.getFps();
        // An fps of exactly 0, as before the first full window or after a timeout, is replaced by
        // the externally reported fps, which is also written to DataCenter.
        if (snapshot.fps == 0) {
            snapshot.fps = fpsFallback.getValue();
            DataCenter.getInstance().getStreamData().setFps(fpsFallback.getValue());
        }
        // The partners' stream params and the debug data read it as the receive fps.
        snapshot.receiveFps = snapshot.fps;
        snapshot.frameRate = snapshot.frameRateWindow = frameRateValue.getValue();
        snapshot.lostFrames = lostFrames;
        snapshot.lastWindowFrames = lastWindowFrames;
        snapshot.videoBitrate = bitrateCounter.getBitrate();
        // Draining hands the lag details gathered since the previous drain to this snapshot only.
        snapshot.laggedDetails = laggedDetector.drainDetails();
        snapshot.lagging = lagEstimator.isLagging();
        snapshot.laggedCount = lagEstimator.getLaggedCount();
        snapshot.frameSize = (int) frameSizeAverage.getValue();
        DataCenter.getInstance().getStreamData().setVideoBitrate(videoBitrate.getValue());
        DataCenter.getInstance().getStreamData().setAudioBitrate(audioBitrate.getValue());
        DataCenter.getInstance().getStreamData().maxLagValue = maxLagValue.getValue();

    }

    private float getJitter() {
        return rttAverage.getValue();
    }

    public Metrics.LaggedDetector getLaggedDetector() {
        return laggedDetector;
    }

    private float getBitrateAverage() {
        return bitrateAverage.getValue();
    }

    private static long currentTime() {
        return MediaClock.now();
    }

    public void onRtt(int rttMs) {
        rttAverage.onSample(rttMs, currentTime());
    }

    public void onFrameTime(long timeMs) {
        frameSizeAverage.onSample(timeMs, currentTime());
    }

    /**
     * Counts frames per 1000 ms window and counts skipped indexes as frames. From lastFrameIndex
     * 10, index 14 adds 3 to lostFrames and 3 + 1 to the window count. A repeated index counts
     * nothing but still adds its bytes and reaches both lag trackers, and a lower index counts no
     * loss. lastFrameIndex starts at 0, so a first index of 5 counts 4 lost frames.
     */
    public void onFrame(int index, int bytes) {
        long currentTime = currentTime();
        if (lastWindowMs == 0) {
            lastWindowMs = currentTime;
        }
        // The window is published before the current frame is counted, so that frame starts the
        // new window.
        if ((currentTime - lastWindowMs) >= 1000) {
            lastWindowFrames = frameCountWindow;
            frameCountWindow = 0;
            lastWindowMs = currentTime;
        }
        if (index > lastFrameIndex + 1) {
            lostFrames += index - lastFrameIndex - 1;
            frameCountWindow += index - lastFrameIndex - 1;
        }
        if (index != lastFrameIndex) {
            frameCountWindow++;
            fpsCalculator.onFrame(currentTime);
        }
        bitrateCounter.onBytes(currentTime, bytes);
        laggedDetector.onFrame(currentTime, index);
        lagEstimator.update(currentTime, index);
        lastFrameIndex = index;
    }

    @Override
    public void checkTimeout(long timeMs) {
        for (Expirable expirable : collectors) {
            expirable.checkTimeout(timeMs);
        }


    }

    public void onFrameSent(long timestamp) {
        synchronized (pendingFrames) {
            pendingFrames.put(timestamp, lock);
        }
    }

    /**
     * Only stamps recorded by onFrameSent are measured. The sent stamp is divided by 1000 and the
     * decode stamp by 1000000 before subtracting, so 5000000 and 5040000000 give 5040 - 5000 = 40.
     * A result outside 1 to 999 is replaced by the current MediaClock time minus the scaled sent
     * stamp. The entry stays in the cache after the lookup.
     */
    public void onDecode(long timestamp, long timeStamp) {
        synchronized (pendingFrames) {
            if (pendingFrames.get(timestamp) != null) {
                long delay = (timeStamp / 1000000) - timestamp / 1000;
                if (delay > 0 && delay < 1000) {
                    frameIntervalAverage.onSample(delay, currentTime());
                } else {
                    long curr = currentTime();
                    delay = curr - (timestamp / 1000);
                    frameIntervalAverage.onSample(delay, curr);
                }
            }
        }
    }

    public void onBitrate(int bytes) {
        bitrateAverage.onSample(bytes, currentTime());
    }

    public void onDelay(long delay) {
        delayAverage.onSample(delay, currentTime());
    }

    public void onJitter(int i) {
        jitterValue.setValue(i);
    }

    public void onPacketLoss(int packetLoss) {
        packetLossRate.setValue(packetLoss >= 998 ? 998 : packetLoss);
    }

    public void onLag(int ms) {
        maxLagValue.setValue(ms);
    }

    public void onVideoBitrate(int bitrate) {
        videoBitrate.setValue(bitrate);
    }

    public void onAudioBitrate(int bitrate) {
        audioBitrate.setValue(bitrate);
    }

    public void onFps(int fpsFallbackValue) {
        fpsFallback.setValue(fpsFallbackValue);
    }

    public void onPing(int ms) {
        ping.setValue(ms);
    }


    public void onFrameRate(int frameRate) {
        frameRateValue.setValue(frameRate);
    }


    /**
     * The snapshot of the last tick; an empty one before the first tick.
     */
    public StreamSnapshot getSnapshot() {
        return snapshot != null ? snapshot : new StreamSnapshot();
    }

    /**
     * Each call drains the lag detector's details, so a second caller besides the tick would take
     * details away from the tick's snapshot.
     */
    public StreamSnapshot snapshot() {
        StreamSnapshot snapshot = new StreamSnapshot();
        fillSnapshot(snapshot);
        this.snapshot = snapshot;
        return snapshot;
    }

}
