/*
 * Detects a weak network from a window of samples, each holding a current RTT, a total RTT and an
 * FPS value. Each onSample call appends to the window. Then, only when a condition is set and
 * enabled, it checks whether recent FPS stayed at or below a minimum and whether RTT is lagging.
 * Under the "OR" rule either check counts as lag. lagCount and lagStartMs are shared state kept
 * across calls and reset by any clean sample. Once lag has lasted past the configured duration and
 * reached the configured frequency, the listener is invoked through WeakNetNotifier on the
 * main-thread executor.
 */
package com.telderex.micro.play;

import com.telderex.entity.WeakNetCondition;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.YikeLog;
import com.telderex.utils.StatWnd;

import java.util.List;

public class WeakNetDetector {

    private static final String TAG = "WeakNetDetector";

    public static class Sample {
        public Sample(int rtt, int totalRTT, int fps) {
            this.rtt = rtt;
            this.fps = fps;
            this.totalRtt = totalRTT;
        }

        public int rtt;
        public int totalRtt;
        public int fps;
    }

    public interface WeakNetListener {
        void onWeakNet();
    }

    public StatWnd<Sample> window = new StatWnd<>(60);
    public WeakNetCondition condition;
    public WeakNetListener listener;

    /**
     * lagCount counts lag samples since the last reset, and a lagStartMs of 0 means no lag run is
     * in progress.
     */
    public int lagCount;
    public long lagStartMs;

    public WeakNetDetector(WeakNetListener listener) {
        this.listener = listener;
    }

    public void onSample(int nowRTT, int totalRTT, int nowFps) {
        YikeLog.debug(TAG, "invoke: nowRTT = " + nowRTT
                + ", totalRTT = " + totalRTT + ", nowFps = " + nowFps);
        window.add(new Sample(nowRTT, totalRTT, nowFps));

        if (condition == null || !condition.isEnable()) {
            return;
        }

        boolean isFpsLag = false;
        // Integer division gives 2500 ms as 2 recent samples. Below 1000 ms it gives 0, so the
        // loop never runs and FPS counts as lagging.
        int seconds = condition.getFpsDurationMs() / 1000;
        List<Sample> rtList = window.getItems();
        if (rtList.size() >= seconds) {
            boolean allLag = true;
            for (int i = rtList.size() - 1; i >= rtList.size() - seconds; i--) {
                // An FPS exactly equal to the minimum still counts as lag.
                if (rtList.get(i).fps <= condition.getMinFps()) {
                    continue;
                }
                allLag = false;
                break;
            }
            isFpsLag = allLag;
        }

        boolean isRTTLag = isRttLagging();

        // With any rule other than "OR", triggerWeakNet is never called, so the lag counters stay
        // untouched.
        if (condition.getRule().equalsIgnoreCase("OR")) {
            triggerWeakNet(isFpsLag, isRTTLag);
        }
    }

    /**
     * Reads condition without a null check, so condition must be set first.
     */
    public final boolean isRttLagging() {
        int maxRtt = condition.getRTTMax();
        int seconds = condition.getRTTDurationMs() / 1000;
        List<Sample> rtList = window.getItems();
        if (rtList.size() < seconds) {
            return false;
        }

        // Six samples are required even when the RTT duration asks for fewer.
        if (rtList.size() < 6) {
            return false;
        }

        // A total RTT that stays unchanged over the last 6 samples counts as lag
        boolean allTheSame = true;
        int sampleRTT = 0;
        for (int i = rtList.size() - 1; i >= rtList.size() - 6; i--) {
            Sample sample = rtList.get(i);
            // A zero total means no total has been picked yet. Totals 0,0,5,5,5,5 therefore pass
            // as unchanged, and so do six zeros.
            if (sampleRTT == 0) {
                sampleRTT = sample.totalRtt;
            }
            if (sampleRTT != sample.totalRtt) {
                allTheSame = false;
                break;
            }
        }
        if (allTheSame) {
             return true;
        }

        boolean allLag = true;
        for (int i = rtList.size() - 1; i >= rtList.size() - seconds; i--) {
            // An RTT equal to the maximum still counts as lag.
            if (rtList.get(i).rtt < maxRtt) {
                allLag = false;
                break;
            }
        }

        return allLag;
    }

    private void triggerWeakNet(boolean isFpsLag, boolean isRTTLag) {
        YikeLog.debug(TAG, "triggerWeakNet: isFpsLag = " + isFpsLag
                + ", isRTTLag = " + isRTTLag);

        if (isFpsLag || isRTTLag) {
            if (lagStartMs == 0) {
                lagStartMs = System.currentTimeMillis();
            }
            lagCount += 1;
            // If the duration or the frequency is zero or below, lagCount keeps growing but the
            // listener never fires.
            if (condition.getDurationMs() > 0) {
                if (condition.getFrequency() > 0) {
                    // Example: with a duration of 3000 and a frequency of 3, it fires on the first
                    // lag sample more than 3000 ms after the run began, provided at least 3 lag
                    // samples were counted.
                    boolean triggered = System.currentTimeMillis() - lagStartMs > condition.getDurationMs();
                    if (triggered && lagCount >= condition.getFrequency()) {
                        AppExecutors2.getMainThreadExecutor().execute(new WeakNetNotifier(this));
                        lagCount = 0;
                        // Clearing both values makes the next notification need a fresh full run.
                        lagStartMs = 0;
                    }
                }
            }
        } else {
            lagStartMs = 0;
            lagCount = 0;
        }
    }
}
