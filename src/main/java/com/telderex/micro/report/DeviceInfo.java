/*
 * Plain holder for a device id string, set at construction.
 */
package com.telderex.micro.report;

/**
 * Holds the device id that is computed once per ReportContext.
 */
public class DeviceInfo {
    public String deviceId;

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }
}
