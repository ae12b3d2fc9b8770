/*
 * Gathers one period's per-second maximum round trips, packet counts, loss counts and operation
 * delays, and times how long the app spent in the foreground. setBackground and getForegroundMs
 * add the time since the last change to foregroundMs whenever the app was in the foreground.
 * prepare must run before toJson, because toJson writes the lossRate that prepare last computed.
 */
package com.draletro.core.datareport.qualityReport.entity;

import com.draletro.core.datareport.qualityReport.constant.ReportMode;
import com.draletro.core.datareport.qualityReport.math.PingStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One period of round-trip, packet-loss and operation-delay samples, and how much of it was spent
 * in the foreground.
 */
public class RttLossOpDelayData {
    public final Map<Integer, Integer> maxRttPerSecond = new ConcurrentSkipListMap<>();
    public final PingStatistics allPackets = new PingStatistics();
    public final PingStatistics lossPackets = new PingStatistics();
    public final PingStatistics delaySamples = new PingStatistics();
    private boolean background;
    private boolean wasForeground;
    private boolean wasBackground;
    private long foregroundMs;
    /**
     * Set at construction, so the period counts as foreground until setBackground(true) is called.
     */
    private long lastChange = System.currentTimeMillis();
    private int lossRate;

    /**
     * account runs first so the time spent under the old state is credited before the flag flips.
     * Calling setBackground(false) twice just credits the foreground time so far.
     */
    public synchronized void setBackground(boolean background) {
        account();
        this.background = background;
        if (background) {
            wasBackground = true;
        } else {
            wasForeground = true;
        }
    }

    private void account() {
        long now = System.currentTimeMillis();
        if (!background) {
            foregroundMs += now - lastChange;
        }
        lastChange = now;
    }

    public synchronized long getForegroundMs() {
        account();
        return foregroundMs;
    }

    /**
     * If setBackground was never called, both flags and background are false, which gives
     * FORE_ALWAYS.
     */
    public synchronized ReportMode getReportMode() {
        if (wasForeground && wasBackground) {
            return ReportMode.FORE_AND_BACK;
        }
        return wasBackground || background ? ReportMode.BACK_ALWAYS : ReportMode.FORE_ALWAYS;
    }

    /** Computes the period's loss rate (1/10000 of the packets) before toJson. */
    public void prepare() {
        long all = 0;
        long loss = 0;
        for (Integer v : allPackets.getSamples()) all += v;
        for (Integer v : lossPackets.getSamples()) loss += v;
        // Example: 20 lost out of 400 sent gives 20*10000/400 = 500, which is 5%. With no packets
        // sent the rate is 0, which avoids a division by zero.
        lossRate = all > 0 ? (int) (loss * 10000 / all) : 0;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("max_rtt_per_second", new JSONObject(toJsonText(maxRttPerSecond)));
            o.put("loss_rate", lossRate);
            o.put("op_delay_avg", delaySamples.getPercentileValue());
            o.put("op_delay_99", delaySamples.getTopPercentile(0.99F));
        } catch (JSONException e) {
            return null;
        }
        return o;
    }

    /**
     * Builds the JSON text by hand, in the map's ascending key order, as input for new JSONObject.
     */
    private static String toJsonText(Map<Integer, Integer> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(e.getKey()).append("\":").append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
