/*
 * Decides from a stream of samples when the network counts as weak and notifies its listener on
 * the main thread. Each addSample stores the sample. When the condition is set, enabled and uses
 * the OR rule, it then checks whether recent fps is low or recent RTT is high. evaluateDuration
 * requires such matches to persist before firing. Any other rule, or no condition, only stores
 * samples.
 */
package com.draletro.play.binding.monitor;

import android.util.Log;

import com.draletro.adapter.xrtc.base.stat.RingBuffer;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.telderex.micro.tools.AppExecutors;

import java.util.List;

public class WeakNetDetector {
    private RingBuffer<Sample> samples = new RingBuffer<>(60);
    private CloudJsonEntity.BodyBean.WeakNetCondition condition;
    /**
     * Wall-clock time of the first match in the current run; 0 means no run.
     */
    private long durationStartMs;
    private int matchCount;
    private Listener listener;

    public WeakNetDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fires only when durationMs and frequency are both positive and the run has lasted longer
     * than durationMs with at least frequency matches. With durationMs 3000 and frequency 3,
     * matches at 0, 1, 2 and 3.5 s fire at 3.5 s. Firing, or any non-match, resets the run.
     */
    private void evaluateDuration(boolean matched) {
        if (matched) {
            if (durationStartMs == 0) {
                durationStartMs = System.currentTimeMillis();
            }
            matchCount++;
            long durationTime = System.currentTimeMillis() - durationStartMs;
            if (condition.getDurationMs() <= 0 || condition.getFrequency() <= 0
                    || durationTime <= condition.getDurationMs() || matchCount < condition.getFrequency()) {
                return;
            }
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onWeakNet();
                }
            });
        }
        matchCount = 0;
        durationStartMs = 0;
    }

    /**
     * Checks the last getFpsDurationMs()/1000 entries of the buffer, and every one must have fps
     * at or below minFps. With 5000 ms the last five entries are checked. With fewer entries it
     * returns false, and a duration under 1000 ms returns true.
     */
    private synchronized boolean isFpsLow() {
        int duration = condition.getFpsDurationMs() / 1000;
        List<Sample> list = samples.toList();
        if (list.size() >= duration) {
            for (int i = list.size() - 1; i >= list.size() - duration; i--) {
                Sample sample = list.get(i);
                if (sample.fps > condition.getMinFps()) {
                    return false;
                }
            }
            return true;
        }

        return false;

    }

    /**
     * Needs at least six entries and at least the duration's count. If the last six entries share
     * one sequence value, it returns true regardless of RTT. Otherwise every entry in the duration
     * must have rtt at or above RTTMax.
     */
    private synchronized boolean isRttHigh() {
        int duration = condition.getRTTDurationMs() / 1000;
        List<Sample> list = samples.toList();
        if (list.size() >= duration && list.size() >= 6) {
            boolean allsame = true;
            int sequence = 0;
            for (int i = list.size() - 1; i >= list.size() - 6; i--) {
                Sample sample = list.get(i);
                // A sequence of 0 is taken as unset, so the next entry's value becomes the
                // reference.
                if (sequence == 0) {
                    sequence = sample.sequence;
                }
                if (sequence != sample.sequence) {
                    allsame = false;
                    break;
                }
            }
            if (allsame) {
                return true;
            }
            for (int i = list.size() - 1; i >= list.size() - duration; i--) {
                Sample sample = list.get(i);
                if (sample.rtt < condition.getRTTMax()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The checks run inside this lock, so no sample is added while they scan the buffer.
     */
    public synchronized void addSample(int rtt, int sequence, int fps) {
        samples.add(new Sample(rtt, sequence, fps));
        if (null != condition && condition.isEnable()) {
            boolean fpsLow = isFpsLow();
            boolean rttHigh = isRttHigh();
            if (condition.getRule().equalsIgnoreCase("OR")) {
                evaluateDuration(fpsLow || rttHigh);
                return;
            }
            return;
        }
    }

    public void setCondition(CloudJsonEntity.BodyBean.WeakNetCondition condition) {
        VIULogger.water(Log.DEBUG, "WeakNetDetector", "setWeakNetCondition: " + condition.toString());
        this.condition = condition;
    }

    public interface Listener {
        void onWeakNet();
    }

    public static class Sample {
        public Sample(int rtt, int sequence, int fps) {
            this.rtt = rtt;
            this.fps = fps;
            this.sequence = sequence;
        }

        public int rtt;
        public int fps;
        public int sequence;
    }

}
