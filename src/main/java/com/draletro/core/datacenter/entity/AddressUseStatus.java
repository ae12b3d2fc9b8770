/*
 * Mutable record of one connect route, typed by ConnectType, with flags for disabled and in use
 * and a free-text msg.
 */
package com.draletro.core.datacenter.entity;

/**
 * One way to reach a parsed address (the domain itself, or one of its IPv6 / IPv4 addresses) and
 * whether it is disabled or in use.
 */
public class AddressUseStatus {

    public enum ConnectType {
        /**
         * Constant names are lowercase, so name() and toString print domain, ipv6 or ipv4 as
         * written.
         */
        domain, ipv6, ipv4
    }

    private ConnectType connectType;
    private String address;
    /**
     * disable and inUse are independent; nothing here stops both being true.
     */
    private boolean disable;
    private boolean inUse;
    private String msg;

    public ConnectType getConnectType() {
        return connectType;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Leaves out msg; an ipv4 route with a null address in use prints
        // AddressUseStatus{ipv4,null,disable=false,inUse=true}.
        return "AddressUseStatus{" + connectType + "," + address + ",disable=" + disable + ",inUse=" + inUse + "}";
    }
}
