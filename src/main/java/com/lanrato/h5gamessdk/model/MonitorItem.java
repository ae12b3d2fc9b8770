/*
 * Mutable record for one monitored step. Its string fields default to empty rather than null, and
 * start() then end() stamp wall-clock times from which the cost is derived.
 */
package com.lanrato.h5gamessdk.model;

/**
 * One step of a monitored flow (biz id, step, result, log) with its start/end timing, for
 * DataReportManager.monitorDataReport.
 */
public class MonitorItem {
    private String bizId = "";
    private String step = "";
    private String result = "";
    private String logInfo = "";
    private long startTime;
    private long endTime;

    public void start() {
        startTime = System.currentTimeMillis();
        // Clearing endTime means a restarted item reports a cost of 0 until end() is called again.
        endTime = 0;
    }

    public void end() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds from start() to end(), or 0 when either was not called.
     */
    public long getCostTime() {
        // For example, a start at 1000 and an end at 1250 gives 250; calling end() without start()
        // leaves startTime at 0 and gives 0.
        return startTime > 0 && endTime >= startTime ? endTime - startTime : 0;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }
}
