/*
 * Shared entry point for ping measurement: ping() resets the per-run results and last delay, hands
 * a PingTask to the network IO executor and returns at once. The task and its callback later read
 * and write this object's fields through the package-private accessors, and stop() reaches
 * whatever Pinger the latest task stored.
 */
package com.draletro.lpestimate.network.ping;

import com.telderex.micro.tools.AppExecutors;

import java.util.concurrent.CopyOnWriteArrayList;

public class PingManager {
    private String tag = "PingManager";

    private float lastDelay;
    private float minDelay, maxDelay;
    private long lastSampleTime;
    private long lostCount;

    public interface PingListener {
        void onSample(int progress, float diffDelay, float currentDelay);
        void onSummary(float lostRate, float jitter, float avgDelay);
    }

    private static PingManager instance;
    private Pinger pinger;
    /**
     * Copy-on-write, so the callback thread can add entries while other threads iterate over a
     * snapshot.
     */
    private CopyOnWriteArrayList<String> results = new CopyOnWriteArrayList<>();

    public static synchronized PingManager getInstance() {
        if (instance == null) {
            instance = new PingManager();
        }
        return instance;
    }

    /**
     * Does nothing until a task has called setPinger, so calling it right after ping() may find no
     * Pinger or the previous run's one.
     */
    public void stop() {
        if (pinger != null) {
            pinger.stop();
        }
    }

    public void ping(String url, PingListener listener) {
        results.clear();
        lastDelay = 0;
        AppExecutors.networkIO().execute(new PingTask(this, url, listener));
    }

    Pinger getPinger() {
        return pinger;
    }

    void setPinger(Pinger pinger) {
        this.pinger = pinger;
    }

    CopyOnWriteArrayList<String> getResults() {
        return results;
    }

    float getLastDelay() {
        return lastDelay;
    }

    void setLastDelay(float lastDelay) {
        this.lastDelay = lastDelay;
    }

    long getLastSampleTime() {
        return lastSampleTime;
    }

    void setLastSampleTime(long lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

    String getTag() {
        return tag;
    }

    long getLostCount() {
        return lostCount;
    }

    void setLostCount(long lostCount) {
        this.lostCount = lostCount;
    }

    void setMinDelay(float minDelay) {
        this.minDelay = minDelay;
    }

    void setMaxDelay(float maxDelay) {
        this.maxDelay = maxDelay;
    }


}
