package com.draletro.lpestimate.network.ping;

/**
 * Totals of one ping run; times are in ms over the answered probes, jitter is the mean difference
 * between consecutive answers.
 */
public class PingSummary {
    private final long count;
    private final long lost;
    private final float min;
    private final float avg;
    private final float max;
    private final float jitter;

    public PingSummary(long count, long lost, float min, float avg, float max, float jitter) {
        this.count = count;
        this.lost = lost;
        this.min = min;
        this.avg = avg;
        this.max = max;
        this.jitter = jitter;
    }

    public long getCount() {
        return count;
    }

    public long getLost() {
        return lost;
    }

    public float getMin() {
        return min;
    }

    public float getAvg() {
        return avg;
    }

    public float getMax() {
        return max;
    }

    public float getJitter() {
        return jitter;
    }
}
