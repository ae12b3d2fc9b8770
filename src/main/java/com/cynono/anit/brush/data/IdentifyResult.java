/*
 * A plain mutable holder with a getter and setter per field and no validation. An unset ret reads
 * as 0, the same value as verified.
 */
package com.cynono.anit.brush.data;

/**
 * The captcha page's answer: ret 0 means verified; appId, ticket and randStr go with the retried
 * request.
 */
public class IdentifyResult {
    private int ret;
    private String appId;
    private String ticket;
    private String randStr;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRandStr() {
        return randStr;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    @Override
    public String toString() {
        // Includes the ticket and randStr in full, so logging this object writes them out.
        return "IdentifyResult{ret=" + ret + ", appId='" + appId + "', ticket='" + ticket + "', randStr='" + randStr + "'}";
    }
}
