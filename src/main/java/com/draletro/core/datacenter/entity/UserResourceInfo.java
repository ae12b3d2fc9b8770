/*
 * Pairs a user uuid with a vPad number kept as a long, where ScanCodeEntity carries its vPadId as
 * a String; toString prints both, e.g. UserResourceInfo{uuid=null, vPad=0} when unset.
 */
package com.draletro.core.datacenter.entity;

/**
 * A user and the virtual pad allocated to them.
 */
public class UserResourceInfo {
    private String uuid;
    private long vPad;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getVPad() {
        return vPad;
    }

    public void setVPad(long vPad) {
        this.vPad = vPad;
    }

    @Override
    public String toString() {
        return "UserResourceInfo{uuid=" + uuid + ", vPad=" + vPad + "}";
    }

}
