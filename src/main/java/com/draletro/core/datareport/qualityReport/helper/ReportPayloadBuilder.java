/*
 * Builds report payloads in two steps: base() fills the common session fields through
 * WaterReportManager and nests the body under "data", then a build overload adds its own period
 * fields. Every failure is logged at WARN and yields null, whether it is a null body or a
 * JSONException from any put. Callers must therefore check the result before sending it.
 */
package com.draletro.core.datareport.qualityReport.helper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.WaterReportManager;
import com.draletro.core.datareport.qualityReport.constant.ReportMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a quality report body in the common report fields (the water report's session fields).
 */
public class ReportPayloadBuilder {
    private static final String TAG = "ReportPayloadBuilder";

    /** A report over a period, with the foreground / background mode and the foreground time. */
    public static JSONObject build(int type, JSONObject body, int period, long ts, ReportMode mode, int foregroundMs) {
        JSONObject ret = base(type, body);
        if (ret == null) {
            return null;
        }
        try {
            ret.put("period", period);
            ret.put("slot", ts);
            // A null mode is written as FORE_ALWAYS, so report_mode is present in every payload
            // this overload returns.
            ret.put("report_mode", mode == null ? ReportMode.FORE_ALWAYS.name() : mode.name());
            ret.put("foreground_ms", foregroundMs);
        } catch (JSONException e) {
            VIULogger.water(VIULogger.WARN, TAG, e.toString());
            return null;
        }
        return ret;
    }

    /** A report of sampleCount samples taken since startTs. */
    public static JSONObject build(int type, JSONObject body, int period, long ts, int sampleCount, int startTs) {
        JSONObject ret = base(type, body);
        if (ret == null) {
            return null;
        }
        try {
            ret.put("period", period);
            ret.put("slot", ts);
            ret.put("sample_count", sampleCount);
            ret.put("start_ts", startTs);
        } catch (JSONException e) {
            VIULogger.water(VIULogger.WARN, TAG, e.toString());
            return null;
        }
        return ret;
    }

    /**
     * Returns a new object on every call, so the two overloads never share state. A null body
     * stops here, before any WaterReportManager call is made.
     */
    private static JSONObject base(int type, JSONObject body) {
        if (body == null) {
            return null;
        }
        JSONObject ret = new JSONObject();
        try {
            WaterReportManager.getInstance().fillReportFields(ret, type, null, 0, "");
            ret.put("data", body);
        } catch (JSONException e) {
            VIULogger.water(VIULogger.WARN, TAG, e.toString());
            return null;
        }
        return ret;
    }
}
