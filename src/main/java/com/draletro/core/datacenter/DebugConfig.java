/*
 * Holds the debug and environment switches and a short list of recent log lines. Callers write the
 * public fields directly, or through setters that log the new value with VIULogger before storing
 * it. addLog keeps the list bounded by maxLines, and getLogText, also returned by getDetailInfo,
 * joins the lines for display. reset clears only a few per-session counters and flags; the log
 * lines, timestamps and environment switches keep their values.
 */
package com.draletro.core.datacenter;

import com.draletro.core.common.log.VIULogger;

import java.util.ArrayList;
import java.util.List;

public class DebugConfig {
    public boolean reset = false;
    public int frameCount;
    public boolean logEnabled;
    public boolean debugEnabled;
    public boolean dirty = false;
    public int testConfig;
    public boolean inputLogEnable;
    public boolean controlLogEnable;
    public boolean verbose;
    /**
     * Lines are in arrival order: addLog appends at the end and trims from index 0.
     */
    public List<String> logLines = new ArrayList<>();
    /**
     * Cap used by addLog: with 20, the 21st call drops the oldest line.
     */
    private int maxLines = 20;
    public int retryCount;
    public boolean active = false;
    public boolean ready = false;
    public long startTime = 0;
    public long lastTime = 0;
    public long launchFinishTime;

    /**
     * Clears only reset, frameCount, dirty, testConfig and ready; logLines, the log switches, the
     * timestamps and the environment switches keep their values.
     */
    public void reset() {
        this.reset = false;
        this.frameCount = 0;
        this.dirty = false;
        this.testConfig = 0;
        this.ready = false;
    }

    public void setTestConfig(int testConfig) {
        VIULogger.water(9, "DataCenter", "API-> setTestConfig=" + testConfig);
        this.testConfig = testConfig;
    }

    public void addLog(String log) {
        logLines.add(log);
        // Removing one line is enough when the list only grows through this method, since each
        // call adds exactly one; removing from the front of an ArrayList shifts every later entry
        // down.
        if (logLines.size() > maxLines) {
            logLines.remove(0);
        }
    }

    public void setControlLogEnable(boolean controlLogEnable) {
        VIULogger.water(9, "DataCenter", "API-> setControlLogEnable=" + controlLogEnable);
        this.controlLogEnable = controlLogEnable;
    }

    public String getLogText() {
        // Each line is preceded by a newline, so lines a and b give "\na\nb", and an empty list
        // gives an empty text.
        String text = "";
        for (int i = 0; i < logLines.size(); i++) {
            text += "\n" + logLines.get(i);
        }
        return text;
    }

    public void setInputLogEnable(boolean inputLogEnable) {
        VIULogger.water(9, "DataCenter", "API-> setInputLogEnable=" + inputLogEnable);
        this.inputLogEnable = inputLogEnable;
    }

    // Debug and environment switches (debug_set keys, tool broadcasts).

    /** Environment of the servers: 1 is the test environment. */
    public int envMode;
    public int envType;
    /** Area type asked for in the union apply (0: any). */
    public int areaType;
    /** Take the cloud config as loaded (stored config) without requesting it again. */
    public boolean skipConfigRequest;
    public boolean h265Forced;
    public boolean h265Preferred;
    public boolean hideTitle;
    public boolean inBeta;
    public boolean partnerApp;
    public boolean qualityReportDisabled;
    public int reconnect;
    public boolean detailEnabled;
    public boolean dumpEnabled;
    public boolean eventLogEnable;
    public boolean speedLaunch;
    public boolean extraStatsEnabled;
    public int presetLevel;
    public boolean allowSkipFrame;
    /**
     * The only switch in this block that starts as true; the others start at false or 0.
     */
    public boolean soundEnabled = true;
    public int adtsMode;
    public boolean remoteDelayEnabled;
    public boolean fixedAvcSelected;
    public int softDecode;

    public void setSoftDecode(int softDecode) {
        this.softDecode = softDecode;
    }

    /** The debug lines shown under the stream info. */
    public String getDetailInfo() {
        // Gives the same text as getLogText, so the detail shows at most the last maxLines entries
        // added through addLog.
        return getLogText();
    }
}
