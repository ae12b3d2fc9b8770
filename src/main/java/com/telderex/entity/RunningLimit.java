/*
 * Mutable holder for the device limits, a blacklist of device strings and a memory limit, with no
 * checks of its own.
 */
package com.telderex.entity;

import java.util.List;

/**
 * Device limits for running a cloud game; capitalized names match the serialized keys.
 */
public class RunningLimit {
    private List<String> DeviceBlackList;
    /**
     * An int with no unit fixed here; it stays 0 when the data lacks it.
     */
    private int MemoryLimit;

    /**
     * Returns the stored list itself, which is null when never set.
     */
    public List<String> getDeviceBlackList() {
        return DeviceBlackList;
    }

    public int getMemoryLimit() {
        return MemoryLimit;
    }

    public void setDeviceBlackList(List<String> deviceBlackList) {
        DeviceBlackList = deviceBlackList;
    }

    public void setMemoryLimit(int memoryLimit) {
        MemoryLimit = memoryLimit;
    }

    @Override
    public String toString() {
        return "RunningLimit{" +
                "DeviceBlackList=" + DeviceBlackList +
                ", MemoryLimit=" + MemoryLimit +
                '}';
    }
}
