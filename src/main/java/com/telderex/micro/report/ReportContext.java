/*
 * Per-tracker state read by ReportHandler. device, appVersion and userType are filled lazily on
 * the first report, and a userType of 0 means not yet decided.
 */
package com.telderex.micro.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportContext {
    public DeviceInfo device;

    public String appVersion;

    public boolean inBeta;

    public boolean debugMode;

    public int userType;
    public String isp;
    public String country;
    public String province;
    public String city;

    /**
     * ConcurrentHashMap lets other threads add entries while the handler thread iterates over
     * them, but it rejects null keys and values.
     */
    public Map<String, Object> params = new ConcurrentHashMap<>();
    public Map<String, Object> extras = new ConcurrentHashMap<>();
}
