/*
 * Holds the quality-report settings, built by ComposeFromJson from a JSON object whose keys equal
 * the field names. Reporting is gated twice: a per-session draw in checkPermit sets permitted, and
 * isEnabledSystem requires both that draw and a non-zero ENABLE, while each specific check also
 * requires its own flag. permitted is never read from JSON, so a freshly composed config reports
 * nothing until checkPermit has run.
 */
package com.draletro.core.datacenter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quality-report config: report URLs, thresholds and which reports are on. Every report is off
 * until a fetched config turns it on.
 */
public class QualityReportConfigInfo {
    /**
     * Flags are ints where any non-zero value means on, so 1 and 2 both enable.
     */
    public int ENABLE = 0;
    public int PLATFORM_ENABLE = 0;
    public int DETAIL_ENABLE = 0;
    public int FRAME_ENABLE = 0;
    public int RTTLOSSRATE_ENABLE = 0;
    /** Share of sessions that report, in percent. */
    public int PERMIT_PERCENT = 100;
    /**
     * URLs default to empty strings, not null.
     */
    public String PLATFORM_REPORT_URL = "";
    public String PLATFORM_REPORT_URL_DEBUG = "";
    public String DETAIL_REPORT_URL = "";
    public String DETAIL_REPORT_URL_DEBUG = "";
    public String FPS_REPORT_SSL_URL = "";
    public String FPS_REPORT_URL_DEBUG = "";
    /**
     * Numeric defaults hold when the fetched JSON omits the key, e.g. a config without
     * PLATFORM_REPORT_FREQ_SEC keeps 60.
     */
    public int PLATFORM_REPORT_FREQ_SEC = 60;
    public int PLATFORM_SENDER_FAIL_MAXCOUNT = 3;
    public int FPS_DROP_MIN_PERCENT = 30;
    public int FPS_LOW_MIN_PERCENT = 20;
    public int RTT_MIN_MS = 100;
    public int RTT_PING_INTERVAL_MS = 1000;
    public int RTT_PING_TIMOUT_MS = 1000;
    public int VIDEO_KA_MIN_MS = 200;

    /**
     * false until checkPermit runs, so every enabled check returns false before then.
     */
    private boolean permitted;

    /** Draws whether this session reports, by PERMIT_PERCENT. */
    public void checkPermit() {
        // Math.random is in [0, 1), so with PERMIT_PERCENT 30 the draw passes about three times in
        // ten; 100 always passes, 0 or less never does. Each call draws anew.
        permitted = Math.random() * 100 < PERMIT_PERCENT;
    }

    public boolean isEnabledSystem() {
        return permitted && ENABLE != 0;
    }

    public boolean isPlatformEnabledSystem() {
        return isEnabledSystem() && PLATFORM_ENABLE != 0;
    }

    public boolean isDetailEnabledSystem() {
        return isEnabledSystem() && DETAIL_ENABLE != 0;
    }

    public boolean isFrameEnabledSystem() {
        return isEnabledSystem() && FRAME_ENABLE != 0;
    }

    public boolean isRTTLOSSRATEEnabledSystem() {
        return isEnabledSystem() && RTTLOSSRATE_ENABLE != 0;
    }

    /** Reads a config whose keys are the field names; missing keys keep their defaults. */
    public static QualityReportConfigInfo ComposeFromJson(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object, so nothing is returned for bad
        // input.
        JSONObject o = new JSONObject(json);
        QualityReportConfigInfo info = new QualityReportConfigInfo();
        // optInt returns the fallback when the key is missing or its value cannot be read as an
        // int, so each field keeps the default set by the constructor above.
        info.ENABLE = o.optInt("ENABLE", info.ENABLE);
        info.PLATFORM_ENABLE = o.optInt("PLATFORM_ENABLE", info.PLATFORM_ENABLE);
        info.DETAIL_ENABLE = o.optInt("DETAIL_ENABLE", info.DETAIL_ENABLE);
        info.FRAME_ENABLE = o.optInt("FRAME_ENABLE", info.FRAME_ENABLE);
        info.RTTLOSSRATE_ENABLE = o.optInt("RTTLOSSRATE_ENABLE", info.RTTLOSSRATE_ENABLE);
        info.PERMIT_PERCENT = o.optInt("PERMIT_PERCENT", info.PERMIT_PERCENT);
        info.PLATFORM_REPORT_URL = o.optString("PLATFORM_REPORT_URL", info.PLATFORM_REPORT_URL);
        info.PLATFORM_REPORT_URL_DEBUG = o.optString("PLATFORM_REPORT_URL_DEBUG", info.PLATFORM_REPORT_URL_DEBUG);
        info.DETAIL_REPORT_URL = o.optString("DETAIL_REPORT_URL", info.DETAIL_REPORT_URL);
        info.DETAIL_REPORT_URL_DEBUG = o.optString("DETAIL_REPORT_URL_DEBUG", info.DETAIL_REPORT_URL_DEBUG);
        info.FPS_REPORT_SSL_URL = o.optString("FPS_REPORT_SSL_URL", info.FPS_REPORT_SSL_URL);
        info.FPS_REPORT_URL_DEBUG = o.optString("FPS_REPORT_URL_DEBUG", info.FPS_REPORT_URL_DEBUG);
        info.PLATFORM_REPORT_FREQ_SEC = o.optInt("PLATFORM_REPORT_FREQ_SEC", info.PLATFORM_REPORT_FREQ_SEC);
        info.PLATFORM_SENDER_FAIL_MAXCOUNT = o.optInt("PLATFORM_SENDER_FAIL_MAXCOUNT", info.PLATFORM_SENDER_FAIL_MAXCOUNT);
        info.FPS_DROP_MIN_PERCENT = o.optInt("FPS_DROP_MIN_PERCENT", info.FPS_DROP_MIN_PERCENT);
        info.FPS_LOW_MIN_PERCENT = o.optInt("FPS_LOW_MIN_PERCENT", info.FPS_LOW_MIN_PERCENT);
        info.RTT_MIN_MS = o.optInt("RTT_MIN_MS", info.RTT_MIN_MS);
        info.RTT_PING_INTERVAL_MS = o.optInt("RTT_PING_INTERVAL_MS", info.RTT_PING_INTERVAL_MS);
        info.RTT_PING_TIMOUT_MS = o.optInt("RTT_PING_TIMOUT_MS", info.RTT_PING_TIMOUT_MS);
        info.VIDEO_KA_MIN_MS = o.optInt("VIDEO_KA_MIN_MS", info.VIDEO_KA_MIN_MS);
        return info;
    }
}
