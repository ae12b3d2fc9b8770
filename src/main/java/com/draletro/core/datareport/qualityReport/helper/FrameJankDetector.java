/*
 * Keeps a ring buffer of the last 30 intervals with a running sum, so each detect call grades the
 * new sample against the earlier ones before adding it.
 */
package com.draletro.core.datareport.qualityReport.helper;

/**
 * Classifies frame intervals against the running average of the last ones: 2 for a stutter
 * (three times the average or more), 1 for a jank (twice or more), 0 otherwise.
 */
public class FrameJankDetector {
    private static final int WINDOW = 30;
    private final long[] window = new long[WINDOW];
    private int count;
    private int next;
    private long sum;

    public synchronized int detect(long sample) {
        int result = 0;
        // Needs at least three earlier samples. Example: with 16, 16 and 16 before it the average
        // is 16, so a sample of 48 gives 2 and 32 gives 1.
        if (count >= 3 && sample > 0) {
            long average = sum / count;
            if (average > 0 && sample >= average * 3) {
                result = 2;
            } else if (average > 0 && sample >= average * 2) {
                result = 1;
            }
        }
        if (count == WINDOW) {
            sum -= window[next];
        } else {
            count++;
        }
        window[next] = sample;
        sum += sample;
        next = (next + 1) % WINDOW;
        return result;
    }
}
