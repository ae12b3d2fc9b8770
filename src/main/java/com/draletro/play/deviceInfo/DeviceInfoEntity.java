/*
 * Plain holder of the phone's build and network details as strings for JSON; every field stays
 * null until it is set.
 */
package com.draletro.play.deviceInfo;

/**
 * The phone's build data, sent as JSON (field names are the JSON keys).
 */
public class DeviceInfoEntity {
    public String board;
    public String brand;
    public String cpu;
    public String hardware;
    public String model;
    public String produt;
    public String manufacturer;
    public String sdk;
    public String os_version;
    public String network;
}
