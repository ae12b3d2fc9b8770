package com.telderex.micro.report;

/**
 * Holds the device id that is computed once per ReportContext.
 */
public class DeviceInfo2 {
    public String deviceId;

    public DeviceInfo2(String deviceId) {
        this.deviceId = deviceId;
    }
}
