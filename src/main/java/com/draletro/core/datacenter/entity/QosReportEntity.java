/*
 * Holds one QoS report as public fields that Gson writes under their exact names, so keys like
 * RTBitrateKbps and RTFps keep their capitals; counters and timings start at 0 and the strings at
 * null until filled.
 */
package com.draletro.core.datacenter.entity;

/**
 * The periodic QoS report (Gson).
 */
public class QosReportEntity {
    public int period;
    public int countL0;
    public int countL1;
    public int countL2;
    public int countL3;
    public long laggedTotalTime;
    public long maxLaggedTime;
    public long aveLaggedTime;
    public int lossRate;
    public int rtt;
    public int RTBitrateKbps;
    public int decodeLatency;
    public int RTFps;
    public int bitrateLevel;
    public int streamWidth;
    public int streamHeight;
    public String publicIp;
    public String brand;
    public String model;
    public String netType;
    public String codec;
    public String lsVersion;

}
