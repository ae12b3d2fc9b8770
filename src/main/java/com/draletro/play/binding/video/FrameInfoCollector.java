/*
 * Keeps per-frame timing stamps, keyed by frame index, for up to 300 recent frames. When a frame's
 * render time is recorded, it logs how long each stage took. Each setter fetches or creates the
 * frame's record through getFrameInfo and writes one field. All of these methods synchronize on
 * the collector, so stamps from different threads never interleave.
 */
package com.draletro.play.binding.video;

import android.util.Log;
import android.util.LruCache;

public class FrameInfoCollector {
    /**
     * Each entry counts as one, so a 301st distinct index evicts the least recently used record.
     */
    public LruCache<Integer, FrameInfo> frameInfos = new LruCache<>(300);
    /**
     * Public and checked on every lookup; while false, getFrameInfo returns null and every setter
     * does nothing.
     */
    public boolean enabled = false;

    public FrameInfoCollector(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized FrameInfo getFrameInfo(int frameIndex) {
        // Index 0 never gets a record.
        if (frameIndex == 0 || !enabled) {
            return null;
        }
        FrameInfo frameInfo = frameInfos.get(frameIndex);
        // A missing index, including one already evicted, gets a fresh record with every field
        // zero, so a setter alone creates it.
        if (frameInfo == null) {
            frameInfo = new FrameInfo();
            frameInfos.put(frameIndex, frameInfo);
        }
        return frameInfo;
    }

    public synchronized void setPacketCount(int frameIndex, int packetCount) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if (frameInfo != null) {
            frameInfo.packetCount = packetCount;
        }
    }

    public synchronized void setLastRtp(int frameIndex, long lastRtpTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if (frameInfo != null) {
            frameInfo.lastRtpTime = lastRtpTime;
        }
    }

    public synchronized void setQueueDecoderTime(int frameIndex, long queueDecoderTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if (frameInfo != null) {
            frameInfo.queueDecoderTime = queueDecoderTime;
        }
    }

    public synchronized void setFirstRtp(int frameIndex, long firstRtpTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if (frameInfo != null) {
            frameInfo.firstRtpTime = firstRtpTime;
        }
    }

    public synchronized void setReleaseOutputTime(int frameIndex, long releaseOutputTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if (frameInfo != null) {
            frameInfo.releaseOutputTime = releaseOutputTime;
        }
    }

    public synchronized void setRenderedTime(int frameIndex, long renderedTime) {
        FrameInfo frameInfo = getFrameInfo(frameIndex);
        if (frameInfo != null) {
            frameInfo.renderedTime = renderedTime;
            // Prints firstRtp as is, then each stage's duration. Example: first 1000, last 1012,
            // queue 1015, release 1030 and rendered 1033 log 12, 3, 15 and 3.
            Log.d("FrameInfoCollector", String.format("[size:%4d,index:%4d] - [firstRTP:%d, lastRTP:%2d, queueDecoder:%2d, releaseOutput:%2d, rendered:%2d]",
                    frameInfos.size(), frameIndex,
                    frameInfo.firstRtpTime,
                    frameInfo.lastRtpTime - frameInfo.firstRtpTime,
                    frameInfo.queueDecoderTime - frameInfo.lastRtpTime,
                    frameInfo.releaseOutputTime - frameInfo.queueDecoderTime,
                    frameInfo.renderedTime - frameInfo.releaseOutputTime));
        }
    }

    /**
     * Inner and non-static, so each record holds a reference to its collector.
     */
    public class FrameInfo {
        public int packetCount;
        public long firstRtpTime;
        public long lastRtpTime;
        public long queueDecoderTime;
        public long releaseOutputTime;
        public long renderedTime;
    }
}
