/*
 * Keeps only a started flag and the enabled and paused switches. Every sample, span, timestamp and
 * duration callback has an empty body, so calls in any order change nothing.
 */
package com.draletro.core.datareport.qualityReport.collection;

/**
 * The per-sample detail report. Its report has no endpoint in this build, so it keeps only its
 * run state; the samples handed to it are dropped.
 */
public class DetailCollector {
    public static final String TAG = "QualityReport_Detail";
    /**
     * Both stop and release clear this flag and start sets it again, so a later start still works
     * after release.
     */
    private boolean started;
    private boolean enabled;
    private boolean paused;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Like the other on-callbacks below, this ignores its arguments, and no rtt or id value is
     * checked.
     */
    public void onRtt(int rtt) {
    }

    public void onSample(int sampleId, int sampleSize, long now) {
    }

    public void onSpan(int sampleId, int spanSize, long now) {
    }

    public void onTimestamp(long timestamp) {
    }

    public void onFrameDecoded(int sampleId, long clockMs) {
    }

    /**
     * Unlike IdCollector.disableRecord, this removes nothing, because this class keeps no id set.
     */
    public void disableRecord(int id) {
    }

    public void onSendDuration(long now, int sampleId, long duration) {
    }

    public void onRecvDuration(long now, int sampleId, long duration) {
    }

    public void onParseDuration(long now, int sampleId, long duration) {
    }

    public void onFrameDuration(long now, int sampleId, long duration) {
    }

    public void onRenderDuration(long now, int sampleId, long duration) {
    }

    public void onLastDuration(long now, int sampleId, long duration) {
    }

    public void onTotalDuration(long now, int sampleId, long duration) {
    }
}
