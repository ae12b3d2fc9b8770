package com.draletro.lpestimate.network.ping;

/**
 * One answered probe.
 */
public class PingSample {
    private final float time;

    public PingSample(float time) {
        this.time = time;
    }

    /**
     * Round-trip time in ms.
     */
    public float getTime() {
        return time;
    }
}
