/*
 * Public-field holder written directly, with no setters; toString puts both values on one log
 * line.
 */
package com.draletro.core.api;

/**
 * Network state handed to OnPlayNetStatusListener: round-trip delay (ms) and packet loss (%).
 */
public class NetStatusInfo {
    public long delay;
    public int packectLossRate;

    @Override
    public String toString() {
        return "NetStatusInfo{delay=" + delay + ", packectLossRate=" + packectLossRate + "}";
    }
}
