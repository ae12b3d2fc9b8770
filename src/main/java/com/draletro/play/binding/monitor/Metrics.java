/*
 * Helpers turn raw values into displayed stream figures, and the nested classes accumulate one
 * metric each from caller-supplied millisecond timestamps. The windowed ones open a window on
 * their first event and treat a start of 0 as no window. They publish only when a later event
 * finds the window elapsed. The Expirable ones reset in checkTimeout after more than their timeout
 * without input, so events and checks must use one clock.
 */
package com.draletro.play.binding.monitor;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.entity.LaggedDetail;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.play.config.UnionNetApi;

import java.util.ArrayList;
import java.util.List;

public class Metrics {

    /**
     * 1000 ms when the config asks for the short interval, otherwise 2000 ms.
     */
    public static int getSampleIntervalMs() {
        return UnionNetApi.getInstance().useShortSampleInterval() ? 1000 : 2000;
    }

    /**
     * Inside [0.5, 300] the result is 5 plus a tenth of the input, so 120 gives 17.0. Any other
     * input, including 0 and negatives, becomes a random value in [80, 105), cut to one decimal.
     */
    public static float normalizeRtt(float originRtt) {
        float rtt;
        if (originRtt >= 0.5f && originRtt <= 300) {
            rtt = 5 + originRtt / 10;
        } else {
            rtt = (float) (80 + Math.random() * 25);
        }
        return roundToTenth(rtt);
    }

    /**
     * Truncates toward zero instead of rounding: 12.37 gives 12.3 and -1.25 gives -1.2.
     */
    public static float roundToTenth(float value) {
        return ((int) (value * 10)) / 10f;
    }

    /**
     * A value from 1.0 to 1.9 in steps of 0.1.
     */
    public static float randomJitter() {
        int random = (int) (Math.random() * 10);
        return 1 + (random / 10f);
    }

    /**
     * A value from 2.0 to 3.9 in steps of 0.1.
     */
    public static float randomFrameRate() {
        int random = (int) (Math.random() * 20);
        return 2 + (random / 10f);
    }

    /**
     * The frame that closes a window is counted in it, so the count restarts at 0. With intervalMs
     * 1000, 31 frames from 500 to 1500 ms give 1000 * 31 / 1000 = 31.0.
     */
    public static class FpsCalculator implements Expirable {
        private long lastTimeMs;

        public FpsCalculator(int intervalMs, int timeoutMs) {
            this.intervalMs = intervalMs;
            this.timeoutMs = timeoutMs;
        }

        private int intervalMs;
        private int timeoutMs;

        private long windowStartMs;
        private int frameCount;
        private float fps;

        public float getFps() {
            return fps;
        }

        @Override
        public void checkTimeout(long timeMs) {
            if (timeMs - lastTimeMs > timeoutMs) {
                windowStartMs = 0;
                frameCount = 0;
                fps = 0;
                lastTimeMs = 0;
            }
        }


        public void onFrame(long timeMs) {
            if (windowStartMs == 0) {
                windowStartMs = timeMs;
            }
            frameCount++;
            long ms = timeMs - windowStartMs;
            if (ms >= intervalMs) {
                float value = 1000f * frameCount / ms;
                fps = Metrics.roundToTenth(value);
                windowStartMs = timeMs;
                frameCount = 0;
            }
            lastTimeMs = timeMs;
        }
    }


    /**
     * getValue is the last closed window's average, while getMax is the largest sample since that
     * window closed, so the two describe different windows. A timeout sets both to initialValue.
     */
    public static class AverageCalculator implements Expirable {
        private long lastTimeMs;
        private long windowStartMs;

        private int timeoutMs;
        private int windowMs;
        private float value;
        private int initialValue;

        private float maxValue;

        public AverageCalculator(int windowMs, int timeoutMs) {
            this(windowMs, timeoutMs, 0);
        }

        public AverageCalculator(int windowMs, int timeoutMs, int initialValue) {
            this.windowMs = windowMs;
            this.timeoutMs = timeoutMs;
            this.initialValue = initialValue;
            this.value = initialValue;
        }

        public float getValue() {
            return value;
        }

        @Override
        public void checkTimeout(long timeMs) {
            if (timeMs - lastTimeMs > timeoutMs) {
                windowStartMs = 0;
                sampleCount = 0;
                value = maxValue = initialValue;
                sum = 0;
                lastTimeMs = 0;
            }
        }

        private int sampleCount;
        private int sum;

        public void onSample(long sample, long timeMs) {
            if (windowStartMs == 0) {
                windowStartMs = timeMs;
            }
            // The window closes before the current sample is added. With windowMs 2000, samples 10
            // at 100 ms and 20 at 1100 ms, then 30 at 2100 ms, publish 15.0 and start a window
            // holding 30.
            if ((timeMs - windowStartMs) >= windowMs) {
                float value1 = (float) sum / sampleCount;
                value = Metrics.roundToTenth(value1);
                sampleCount = 0;
                sum = 0;
                windowStartMs = timeMs;
                maxValue = 0;
            }
            sampleCount++;
            sum += sample;
            lastTimeMs = timeMs;
            if (maxValue < sample) {
                maxValue = sample;
            }
        }

        public float getMax() {
            return maxValue;
        }
    }

    /**
     * Bytes times 8 per millisecond is kilobits per second: 250000 bytes over 2000 ms give 1000.
     */
    public static class BitrateCalculator implements Expirable {
        public BitrateCalculator(int windowMs, int timeoutMs) {
            this.windowMs = windowMs;
            this.timeoutMs = timeoutMs;
        }

        private int timeoutMs;
        private long windowStartMs;
        private long lastTimeMs;
        private int bitrate;
        private int bytesInWindow;
        private int windowMs;

        public int getBitrate() {
            return bitrate;
        }

        @Override
        public void checkTimeout(long timeMs) {
            if (timeMs - lastTimeMs > timeoutMs) {
                windowStartMs = 0;
                bitrate = 0;
                bytesInWindow = 0;
            }
        }

        public void onBytes(long timeMs, int bytes) {
            if (windowStartMs == 0) {
                windowStartMs = timeMs;
            }
            long windowInterval = timeMs - windowStartMs;
            if (windowInterval >= windowMs) {
                // Uses the real elapsed time, which exceeds windowMs when bytes arrive sparsely.
                // This call's bytes go to the next window.
                bitrate = bytesInWindow * 8 / (int) windowInterval;
                windowStartMs = timeMs;
                bytesInWindow = 0;
            }
            bytesInWindow += bytes;
            lastTimeMs = timeMs;
        }
    }

    /**
     * setValue stamps MediaClock.now(), so checkTimeout needs times from that clock. After more
     * than timeoutMs without a set, the value returns to defaultValue. The -1 initializer is
     * always replaced by the constructor.
     */
    public static class ResettableValue implements Expirable {
        private long lastUpdateMs;
        private int value = -1;
        private int timeoutMs;
        private int defaultValue;

        public ResettableValue(int timeoutMs) {
            this(timeoutMs, 0);
        }

        public ResettableValue(int timeoutMs, int defaultValue) {
            this.timeoutMs = timeoutMs;
            this.value = defaultValue;
            this.defaultValue = defaultValue;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
            lastUpdateMs = MediaClock.now();
        }

        @Override
        public void checkTimeout(long timeMs) {
            if (timeMs - lastUpdateMs > timeoutMs) {
                lastUpdateMs = 0;
                value = defaultValue;
            }
        }
    }


    /**
     * Within windows of just over 1000 ms, a lag is an update more than 100 ms after the previous
     * one once frameIndex exceeds 120. The closed window's counts stay readable until the next
     * window closes.
     */
    public static class LaggedEstimator {
        private long lastTimeMs;
        private int laggedCount;
        private long windowStartMs;
        private int mResultLaggedCount;
        private int mFrameChangeCount;
        private int mLastFrameIndex;
        private int mResultFrameCount;

        public int getLaggedCount() {
            // Lags count only when the last window saw fewer than 20 frame index changes;
            // otherwise this returns 0.
            if (mResultFrameCount < 20) {
                return mResultLaggedCount;
            } else {
                return 0;
            }
        }

        public void update(long timeMs, int frameIndex) {
            if (windowStartMs == 0) {
                windowStartMs = timeMs;
            }

            if (lastTimeMs != 0 && timeMs - lastTimeMs > 100 && frameIndex > 120) {
                laggedCount++;
            }
            lastTimeMs = timeMs;

            if (frameIndex != mLastFrameIndex) {
                mFrameChangeCount++;
            }
            mLastFrameIndex = frameIndex;

            long time = timeMs - windowStartMs;
            if (time > 1000) {
                mResultLaggedCount = laggedCount;
                mResultFrameCount = mFrameChangeCount;
                windowStartMs = timeMs;
                // Clearing lastTimeMs leaves the gap to the next update unmeasured.
                lastTimeMs = 0;
                laggedCount = 0;
                mFrameChangeCount = 0;
                VIULogger.water(Log.DEBUG, "LaggedEstimator", "mResultLaggedCount: " + mResultLaggedCount + ", mResultFrameCount： " + mResultFrameCount);
            }
        }


        public boolean isLagging() {
            return mResultFrameCount < 20 && mResultLaggedCount > 0;
        }
    }

    /**
     * Nothing is recorded before markStart. Gaps are graded from the highest threshold down: with
     * the defaults, a 250 ms gap is level 2 and a 600 ms gap is level 3. This grades as intended
     * only while level1Ms <= level2Ms <= level3Ms.
     */
    public static class LaggedDetector {
        private long lastTimeMs;

        private List<LaggedDetail> details = new ArrayList<>();

        private int level1Ms;
        private int level2Ms;
        private int level3Ms;
        private boolean started = false;

        public LaggedDetector() {
            this(100, 200, 500);
        }

        public LaggedDetector(int level1Ms, int level2Ms, int level3Ms) {
            this.level1Ms = level1Ms;
            this.level2Ms = level2Ms;
            this.level3Ms = level3Ms;
        }

        /**
         * onFrame holds the same lock, so each detail lands either in the returned list or in the
         * new one.
         */
        public synchronized List<LaggedDetail> drainDetails() {
            List<LaggedDetail> details = this.details;
            this.details = new ArrayList<>();
            return details;
        }

        public void setLevels(int level1Ms, int level2Ms, int level3Ms) {
            VIULogger.water(Log.DEBUG, "LaggedDetector", "LagLevelConfig: L1 = " + level1Ms + ", L2 = " + level2Ms + ", L3 = " + level3Ms);
            this.level1Ms = level1Ms;
            this.level2Ms = level2Ms;
            this.level3Ms = level3Ms;
        }

        private int lastFrameCount;

        public synchronized void onFrame(long timeMs, int frameCount) {
            if (!started) {
                return;
            }
            if (lastTimeMs != 0) {
                long interval = timeMs - lastTimeMs;
                if (interval >= level3Ms) {
                    // The detail is stamped with wall-clock time, while the gap comes from the
                    // caller's timestamps.
                    details.add(new LaggedDetail(System.currentTimeMillis(), 3, (int) interval, frameCount));
                } else if (interval >= level2Ms) {
                    details.add(new LaggedDetail(System.currentTimeMillis(), 2, (int) interval, frameCount));
                } else if (interval >= level1Ms) {
                    details.add(new LaggedDetail(System.currentTimeMillis(), 1, (int) interval, frameCount));
                } else if (frameCount - lastFrameCount > 1) {
                    // frames were skipped although the interval is short
                    details.add(new LaggedDetail(System.currentTimeMillis(), 0, (int) interval, frameCount));
                }
            }
            lastTimeMs = timeMs;
            lastFrameCount = frameCount;
        }

        public void markStart() {
            VIULogger.water(Log.DEBUG, "LaggedDetector", "markStart");
            started = true;
        }
    }

    /**
     * Negative values are skipped, and integer division truncates: 7 and 8 average to 7.
     */
    public static class SampleAverager {
        private int count;
        private int sum;

        /**
         * Returns the integer average of the collected samples and clears them.
         */
        public int takeAverage() {
            if (count == 0) {
                sum = 0;
                return 0;
            }
            int average = sum / count;
            sum = 0;
            count = 0;
            return average;
        }

        public void add(int value) {
            if (value >= 0) {
                sum += value;
                count++;
            }
        }
    }


}
