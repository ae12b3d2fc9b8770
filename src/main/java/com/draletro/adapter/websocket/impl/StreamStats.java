/*
 * Collects stream rates. Video bytes and frames, and audio bytes, are counted as they arrive and
 * sampled by a TimeoutManager task registered under ws_rt_params. Each sample takes the count
 * since the previous sample, resets it, and reports fps and both bitrates to the StatsCallback.
 * start() must run before recordBytes or recordFrame, because it creates the counters.
 */
package com.draletro.adapter.websocket.impl;

import android.os.SystemClock;

import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamStats {
    private BitrateCounter videoBitrate;
    private BitrateCounter audioBitrate;
    private FrameCounter fpsCounter;

    public interface StatsCallback {
        void onStats(int fps, int videoBitrate, int audioBitrate);
    }

    /**
     * Counts frames between samples; frames are ignored until start() has run.
     */
    public static class FrameCounter {
        private AtomicInteger frameCount = new AtomicInteger();
        private long lastSampleTime;
        private boolean running;

        /**
         * fps = frames * 1000 / elapsed ms, using integer division: 30 frames over 1000 ms give
         * 30, and over 1200 ms give 25. When no time has passed it returns 0 and keeps both the
         * count and the timestamp for the next sample.
         */
        public int sampleFps(long now) {
            if (!running) return 0;

            int elapsedMs = (int) (now - lastSampleTime);// 经过多长时间
            int fps = 0;
            if (elapsedMs > 0) {
                fps = frameCount.getAndSet(0) * 1000 / elapsedMs;
                lastSampleTime = now;
            }

            return fps;
        }

        public void countFrame() {
            if (running) {
                frameCount.getAndIncrement();
            }
        }

        public void start(long currentTimeMillis) {
            running = true;
            frameCount.set(0);
            lastSampleTime = currentTimeMillis;
        }
    }

    public static BitrateCounter getAudioBitrate(StreamStats streamStats) {
        return streamStats.audioBitrate;
    }

    public static BitrateCounter getVideoBitrate(StreamStats streamStats) {
        return streamStats.videoBitrate;
    }

    public static FrameCounter getFrameCounter(StreamStats streamStats) {
        return streamStats.fpsCounter;
    }

    public static class BitrateCounter {
        private final AtomicInteger byteCount = new AtomicInteger(0);
        private long lastSampleTime;
        private boolean running;

        /**
         * Bytes * 8 divided by milliseconds gives bits per millisecond, which equals kilobits per
         * second: 125000 bytes over 1000 ms give 1000. Returns 0 before start() or when no time
         * has passed, leaving the count for the next sample.
         */
        public int sampleBitrate(long now) {
            int bitrate = 0;
            if (running && (int) (now - lastSampleTime) > 0) {
                bitrate = byteCount.getAndSet(0) * 8 / (int) (now - lastSampleTime);
                lastSampleTime = now;
            }

            return bitrate;
        }

        public void addBytes(int bytes) {
            if (running) {
                byteCount.getAndAdd(bytes);
            }
        }

        public void start(long start) {
            running = true;
            byteCount.set(0);
            lastSampleTime = start;
        }
    }

    /**
     * Only cancels the sampling task; the counters keep counting, and a later start() replaces
     * them.
     */
    public void stop() {
        TimeoutManager.getInstance().unregister("ws_rt_params");
    }

    /**
     * Builds fresh counters that all start from the same elapsedRealtime timestamp, so the first
     * sample covers the time since start. Calling start again replaces the counters and registers
     * the task under the same tag.
     */
    public void start(final StatsCallback callback) {
        videoBitrate = new BitrateCounter();
        audioBitrate = new BitrateCounter();
        fpsCounter = new FrameCounter();
        final long start = SystemClock.elapsedRealtime();
        videoBitrate.start(start);
        audioBitrate.start(start);
        fpsCounter.start(start);
        TimeoutManager.getInstance().register("ws_rt_params", 1000L, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long timeout) {
                long now = SystemClock.elapsedRealtime();
                int audioBitrate = StreamStats.getAudioBitrate(StreamStats.this).sampleBitrate(now);
                int videoBitrate = StreamStats.getVideoBitrate(StreamStats.this).sampleBitrate(now);
                int fps = StreamStats.getFrameCounter(StreamStats.this).sampleFps(now);
                callback.onStats(fps, videoBitrate, audioBitrate);
            }
        });
    }

    /**
     * Counts audio bytes only; no frames are counted here.
     */
    public void recordBytes(int bytes) {
        audioBitrate.addBytes(bytes);
    }

    /**
     * Meant to be called once per video frame: it adds the frame's size to the video bitrate and
     * counts one frame.
     */
    public void recordFrame(int bytes) {
        videoBitrate.addBytes(bytes);
        fpsCounter.countFrame();
    }
}
