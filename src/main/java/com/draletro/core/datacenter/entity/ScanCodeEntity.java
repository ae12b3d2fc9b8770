/*
 * Holds the direct-connect parameters read by Gson from a scanned code, keyed by the field names
 * add, port, flowId, aToken, vPadId and vPadCert. Every value is a String, port included, so a
 * caller needing a number must parse it.
 */
package com.draletro.core.datacenter.entity;

/**
 * The scan-code direct connect parameters (Gson): access address, port, flow id and token.
 */
public class ScanCodeEntity {
    private String add;
    private String port;
    private String flowId;
    private String aToken;
    private String vPadId;
    private String vPadCert;

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getAToken() {
        return aToken;
    }

    public void setAToken(String aToken) {
        this.aToken = aToken;
    }

    /** The virtual pad this scan code allocates. */
    public String getvPadId() {
        return vPadId;
    }

    public void setvPadId(String vPadId) {
        this.vPadId = vPadId;
    }

    public String getvPadCert() {
        return vPadCert;
    }

    public void setvPadCert(String vPadCert) {
        this.vPadCert = vPadCert;
    }

    @Override
    public String toString() {
        // Prints only add, port, flowId and aToken; vPadId and vPadCert are left out.
        return "ScanCodeEntity{add=" + add + ", port=" + port + ", flowId=" + flowId + ", aToken=" + aToken + "}";
    }

}
