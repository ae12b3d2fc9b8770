/*
 * Collects one period's frame counts into public fields and sorted maps, then turns them into
 * JSON. The period opens when the object is built, and finish stamps its end, so getPayload sends
 * end_ts 0 if finish was not called first. The maps are concurrent skip lists, so writers can keep
 * filling them while getPayload reads.
 */
package com.draletro.core.datareport.qualityReport.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One minute of frame statistics: per-second fps / jank / stutter counts and the period totals.
 */
public class FpsReportEntity {
    public int fpsCount;
    public int jankCount;
    public int stutterCount;
    /**
     * Keyed by an integer and iterated in ascending key order; getSampleCount counts only this
     * map's keys.
     */
    public final Map<Integer, Integer> fpsValues = new ConcurrentSkipListMap<>();
    public final Map<Integer, Integer> jankValues = new ConcurrentSkipListMap<>();
    public final Map<Integer, Integer> stutterValues = new ConcurrentSkipListMap<>();
    private final long startTime = System.currentTimeMillis();
    private long endTime;
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public void finish() {
        endTime = System.currentTimeMillis();
    }

    public int getSampleCount() {
        return fpsValues.size();
    }

    /**
     * Returns null if any put throws JSONException, so callers must check the result.
     */
    public JSONObject getPayload() {
        JSONObject o = new JSONObject();
        try {
            o.put("enabled", enabled);
            o.put("start_ts", startTime);
            o.put("end_ts", endTime);
            o.put("fps_drop_count", fpsCount);
            o.put("jank_count", jankCount);
            o.put("stutter_count", stutterCount);
            o.put("fps", new JSONObject(toStringKeys(fpsValues)));
            o.put("jank", new JSONObject(toStringKeys(jankValues)));
            o.put("stutter", new JSONObject(toStringKeys(stutterValues)));
        } catch (JSONException e) {
            return null;
        }
        return o;
    }

    /**
     * JSONObject keys must be strings. The TreeMap orders them as strings, so key 10 sorts before
     * key 9.
     */
    private static Map<String, Integer> toStringKeys(Map<Integer, Integer> values) {
        Map<String, Integer> ret = new TreeMap<>();
        for (Map.Entry<Integer, Integer> e : values.entrySet()) {
            ret.put(String.valueOf(e.getKey()), e.getValue());
        }
        return ret;
    }
}
