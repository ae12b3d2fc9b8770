package com.draletro.lpestimate.network;

/**
 * Outcome of one network estimate: download speed in KB/s, ping loss in percent, jitter and
 * average latency in ms.
 */
public class NetworkEstimateResult {
    private int speed;
    private float lossRate;
    private int jitterMs;
    private int averageLatencyMs;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public float getLossRate() {
        return lossRate;
    }

    public void setLossRate(float lossRate) {
        this.lossRate = lossRate;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    public int getAverageLatencyMs() {
        return averageLatencyMs;
    }

    public void setAverageLatencyMs(int averageLatencyMs) {
        this.averageLatencyMs = averageLatencyMs;
    }

    @Override
    public String toString() {
        return "NetworkEstimateResult{speed=" + speed + ", lossRate=" + lossRate
                + ", jitterMs=" + jitterMs + ", averageLatencyMs=" + averageLatencyMs + '}';
    }
}
