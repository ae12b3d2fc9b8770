/*
 * Windowed rate counters for player statistics, each rounding its result through roundToTenth; a
 * stored window start of 0 means no window has begun.
 */
package com.draletro.lpestimate.player.helper;

public class MathUtils {

    public static class FrameRateCounter {
        private int frameCount;
        private long windowStart;
        private float fps;
        private int intervalMs;

        public FrameRateCounter(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        public float getFps() {
            return fps;
        }

        /**
         * The argument is used as a timestamp in ms, and the frame that closes a window is counted
         * in it, so 25 frames over 1000 ms give 25.0 fps.
         */
        public void onFrame(long decodeCostMs) {
            if (windowStart == 0) {
                windowStart = decodeCostMs;
            }
            frameCount++;
            long now = decodeCostMs;
            if (now - windowStart >= intervalMs) {
                fps = MathUtils.roundToTenth(1000 * frameCount / (float) (now - windowStart));
                windowStart = now;
                frameCount = 0;
            }
        }
    }

    public static class BitrateCounter {
        private int byteCount;
        private long windowStart;
        private float bitrate;
        private int intervalMs;
        private int sampleCount;


        public BitrateCounter(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        public float getBitrate() {
            return bitrate;
        }

        /**
         * The window is checked before adding, so the call that closes it goes into the next
         * window; the result is mean bytes per call, so 100, 200 and 300 give 200.0.
         */
        public void onData(long count, long currentTime) {
            if (windowStart == 0) {
                windowStart = currentTime;
            }
            if (currentTime - windowStart >= intervalMs) {
                //每一个时间窗口内，平均的字节数。
                bitrate = MathUtils.roundToTenth(byteCount / (float) sampleCount);
                sampleCount = 0;
                byteCount = 0;
                windowStart = currentTime;
            }
            sampleCount++;
            byteCount += count;
        }
    }

    /**
     * Truncates toward zero: 29.97 becomes 299.7, then 299, then 29.9.
     */
    public static float roundToTenth(float value) {
        return (int) (value * 10) / 10f;
    }

}
