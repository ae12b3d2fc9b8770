/*
 * Holds the most recent 120 frame timestamps and 120 ping values in two bounded first-in-first-out
 * lists, shared through a lazily created singleton. Each list is locked on itself, so frame and
 * ping calls never wait on each other, and the dump methods return the values oldest first, one
 * per line.
 */
package com.draletro.core.datareport.perfstatics;

import java.util.LinkedList;

public class PerfStatistics {
    private static PerfStatistics instance;

    /**
     * Each list doubles as its own lock object.
     */
    private final LinkedList<Long> frameSamples = new LinkedList<Long>();
    private final LinkedList<Long> pingSamples = new LinkedList<Long>();

    private PerfStatistics() {}

    public static PerfStatistics getInstance() {
        if (instance == null) {
            synchronized (PerfStatistics.class) {
                if (instance == null) {
                    instance = new PerfStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * The two locks are taken one after the other, so a concurrent dump may see frames already
     * cleared while pings are not yet cleared.
     */
    public void clearSamples() {
        synchronized (frameSamples) {
            frameSamples.clear();
        }
        synchronized (pingSamples) {
            pingSamples.clear();
        }
    }

    public void addPingSample(long pingAt) {
        synchronized (pingSamples) {
            // When the list is full the oldest value is dropped before appending, so the size
            // stays at most 120; the 121st sample evicts the first.
            if (pingSamples.size() == 120) {
                pingSamples.removeFirst();
            }
            pingSamples.addLast(pingAt);
        }
    }


    /**
     * Returns values separated by newlines, oldest first, or an empty string when no samples are
     * held.
     */
    public String dumpPingSamples() {
        StringBuilder sb = new StringBuilder();
        synchronized (pingSamples) {
            for (Long it: pingSamples) {
                sb.append(it).append("\n");
            }
        }
        return sb.toString();
    }

    public void addFrameSample(long ts) {
        synchronized (frameSamples) {
            if (frameSamples.size() == 120) {
                frameSamples.removeFirst();
            }
            frameSamples.addLast(ts);
        }
    }

    public String dumpFrameSamples() {
        StringBuilder sb = new StringBuilder();
        synchronized (frameSamples) {
            for (Long it: frameSamples) {
                sb.append(it).append("\n");
            }
        }
        return sb.toString();
    }

}
