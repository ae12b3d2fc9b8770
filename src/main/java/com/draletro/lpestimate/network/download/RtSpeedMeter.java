package com.draletro.lpestimate.network.download;

/**
 * Real-time speed: the bytes added since the previous update divided by the time between the two
 * updates, in KB/s (bytes per ms). The first update only sets the start of the window.
 */
public class RtSpeedMeter {
    private long windowBytes;
    private long lastUpdate;
    private int speed;

    public synchronized void addBytes(long now, int bytes) {
        windowBytes += bytes;
    }

    public synchronized void update(long now) {
        if (lastUpdate != 0 && now > lastUpdate) {
            speed = (int) (windowBytes / (now - lastUpdate));
        }
        windowBytes = 0;
        lastUpdate = now;
    }

    public synchronized int getSpeed() {
        return speed;
    }
}
