/*
 * Plain mutable holder that StepsManager fills and passes to OnStepsCallback; steps stays 0 unless
 * the sensor answered.
 */
package com.galrotor.component.steps;

/**
 * Step count for the web pages: whether the device counts steps, whether the app may read them,
 * the steps since the counter started, and when it started (ms since the epoch, the last boot).
 */
public final class StepsInfo {
    public boolean isSupported;
    public boolean hasPermission;
    public int steps;
    public long startupTime;
}
