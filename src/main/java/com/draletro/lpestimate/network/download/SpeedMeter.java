package com.draletro.lpestimate.network.download;

/**
 * Running totals of all bytes the downloaders received and the time span they arrived in.
 */
public class SpeedMeter {
    private long firstTime;
    private long lastTime;
    private long totalBytes;

    public synchronized void record(long now, int bytes) {
        if (totalBytes == 0) {
            firstTime = now;
        }
        lastTime = now;
        totalBytes += bytes;
    }
}
