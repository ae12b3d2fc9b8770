package com.draletro.play.binding.video;

/**
 * Turns a running byte total into the bytes added since the previous reading.
 */
public class TrafficCounter {
    private long last;

    public void setBaseline(long total) {
        last = total;
    }

    /**
     * Bytes since the baseline or the previous call; the total becomes the new baseline.
     */
    public long delta(long total) {
        long delta = total - last;
        last = total;
        return delta;
    }
}
