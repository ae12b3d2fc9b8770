/*
 * Decides per video frame whether to drop it from two sources. One is the frames marked through
 * markFrame, kept by start time in an LRU of up to 300 entries. The other is a drop counter whose
 * window restarts after eight drops. markFrame and shouldDrop share the cache under its own lock.
 */
package com.draletro.lpestimate.player.utils;

import android.util.LruCache;

import com.draletro.lpestimate.player.helper.CodecHelper;

/**
 * 管理视频流的播放吞吐量
 */
public class PlaybackThrottle {

    private static final int MAX_BACKLOG = 8;
    private static final long TARGET_LATENCY = 140;

    private static long currentTime() {
        return CodecHelper.currentTimeMillis();
    }

    private Object marker = new Object();
    private final LruCache<Long, Object> frameCache =
            new LruCache<Long, Object>(300);

    private long lastResetTime;
    private int dropCount;

    public void markFrame(long startTimeUs) {
        synchronized (this.frameCache) {
            this.frameCache.put(startTimeUs, marker);
        }
    }

    // 判断当前帧是否需要送给解码器执行渲染
    public boolean shouldDrop(long startTimeUs) {
        long now = PlaybackThrottle.currentTime();
        if (this.lastResetTime == 0) {
            this.lastResetTime = now;
        }

        // 获取当前帧的实际时间
        long actualTimeUs = startTimeUs / 1000L;
        // 获取当前时间与该帧实际时间的偏差
        long driftUs = now - actualTimeUs;

        // 得到 LRU 中可能缓存的对应标记
        Object value = null;
        synchronized (this.frameCache) {
            // 如果当前帧是被解码过的帧，则被丢弃
            value = this.frameCache.get(startTimeUs);
        }
        boolean wasDecoded = (value != null);

        // 丢帧的基本算法实现
        boolean shouldDrop = false;
        // Once eight frames have been dropped, the window restarts at now with a zero count.
        if (this.dropCount >= MAX_BACKLOG) {
            this.lastResetTime = now;
            this.dropCount = 0;
        }

        long resetDurationUs = now - this.lastResetTime;
        int frameDrop = this.dropCount;

        // 已缓存且时间偏差小于阈值，或距上次重置的时长超过按计数计算的间隔时丢弃
        if ((wasDecoded && driftUs < TARGET_LATENCY)
                || (resetDurationUs > frameDrop * 42)) {
            shouldDrop = true;
        }

        // 如果丢弃当前帧，计数器累增
        if (shouldDrop) {
            this.dropCount++;
        }

        return shouldDrop;
    }

}
