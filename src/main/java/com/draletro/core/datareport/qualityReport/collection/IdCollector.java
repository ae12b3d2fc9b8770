/*
 * Tracks a started flag and a set of watched ids. The id set changes only through synchronized
 * methods; start, stop and the enabled and paused setters are not synchronized. The recordPair and
 * sample callbacks have empty bodies.
 */
package com.draletro.core.datareport.qualityReport.collection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The per-id delay report. Its report has no endpoint in this build, so it keeps only its run
 * state and the ids it watches.
 */
public class IdCollector {
    public static final String TAG = "QualityReport_Id";
    /**
     * Adding an id twice keeps one copy, since this is a HashSet. The set is guarded by this
     * object's monitor.
     */
    private final Set<Integer> ids = new HashSet<>();
    private boolean started;
    private boolean enabled;
    private boolean paused;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Unlike stop, this also empties the id set, so a restart after release watches no ids until
     * setIds or addIds is called.
     */
    public synchronized void release() {
        started = false;
        ids.clear();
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
     * Replaces the ids rather than merging them. setIds(null) clears the set and adds nothing,
     * because addIds skips null.
     */
    public synchronized void setIds(List<Integer> values) {
        ids.clear();
        addIds(values);
    }

    public synchronized void addIds(Collection<Integer> values) {
        if (values != null) {
            ids.addAll(values);
        }
    }

    public synchronized void removeIds(Collection<Integer> values) {
        if (values != null) {
            ids.removeAll(values);
        }
    }

    public synchronized void includeId(int id) {
        ids.add(id);
    }

    /**
     * Has the same effect as passing a one-element collection to removeIds; an id that is not in
     * the set is ignored.
     */
    public synchronized void disableRecord(int id) {
        ids.remove(id);
    }

    public void recordPair(int id, int delay) {
    }

    public void onSample(int sampleId, int sampleSize, long now) {
    }

    public void onTimestamp(long timestamp) {
    }

    public void onFrameDecoded(int sampleId, long clockMs) {
    }
}
