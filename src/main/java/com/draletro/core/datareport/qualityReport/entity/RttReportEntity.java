/*
 * Holds the round-trip samples of one period in a copy-on-write list and serializes them, together
 * with the enabled flag, as a samples array. The period start is fixed when the object is built.
 */
package com.draletro.core.datareport.qualityReport.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The round-trip times measured to the dial points in one period.
 */
public class RttReportEntity {

    public static class RttSample {
        public String ip;
        public int port;
        public int rtt;
        public long timestamp;

        public RttSample(String ip, int port, int rtt, long timestamp) {
            this.ip = ip;
            this.port = port;
            this.rtt = rtt;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "RttSample{" + ip + ":" + port + ",rtt=" + rtt + ",ts=" + timestamp + "}";
        }
    }

    /**
     * Copy-on-write, so getPayload iterates a snapshot while other threads add samples; each add
     * copies the whole list.
     */
    public final List<RttSample> samples = new CopyOnWriteArrayList<>();
    private final long startTime = System.currentTimeMillis();
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSampleCount() {
        return samples.size();
    }

    /**
     * Each sample becomes an object with ip, port, rtt and ts keys. Any JSONException makes the
     * whole result null.
     */
    public JSONObject getPayload() {
        JSONObject o = new JSONObject();
        try {
            o.put("enabled", enabled);
            JSONArray list = new JSONArray();
            for (RttSample s : samples) {
                JSONObject item = new JSONObject();
                item.put("ip", s.ip);
                item.put("port", s.port);
                item.put("rtt", s.rtt);
                item.put("ts", s.timestamp);
                list.put(item);
            }
            o.put("samples", list);
        } catch (JSONException e) {
            return null;
        }
        return o;
    }
}
