/*
 * One cached RTT sample as public fields, built from a dial-point reply or parsed back from JSON.
 */
package com.draletro.core.datacenter.entity;

/**
 * A cached round-trip measurement from this client to one dial point (stored as JSON).
 */
public class CacheIpRttBean {
    public long ts;
    public String ip;
    public int port;
    public String client_ip;
    public String isp;
    public String country;
    public String province;
    public String city;
    public int area_type;
    public String idc;
    public int rtt_95;

    /**
     * No-arg constructor lets a JSON parser create the bean before filling fields.
     */
    public CacheIpRttBean() {
    }

    /**
     * area_type and idc are not set here and stay 0 and null; a null clientInfo leaves client_ip
     * and the location fields null.
     */
    public CacheIpRttBean(long ts, DialPointEntity.BodyBean.ClientInfo clientInfo, String ip, int port, int rtt) {
        this.ts = ts;
        this.ip = ip;
        this.port = port;
        this.rtt_95 = rtt;
        if (clientInfo != null) {
            this.client_ip = clientInfo.getIpAddress();
            this.isp = clientInfo.getIsp();
            this.country = clientInfo.getCountry();
            this.province = clientInfo.getProvince();
            this.city = clientInfo.getCity();
        }
    }

    @Override
    public String toString() {
        return "CacheIpRttBean{ts=" + ts + ",ip=" + ip + ":" + port + ",isp=" + isp + ",city=" + city + ",rtt_95=" + rtt_95 + "}";
    }
}
