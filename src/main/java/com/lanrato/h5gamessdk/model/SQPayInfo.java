/*
 * Plain mutable holder for one order. Every field has a getter and a setter, and nothing is
 * checked, so strings start null, isSuccess false and the two int counters 0 until a caller sets
 * them.
 */
package com.lanrato.h5gamessdk.model;

/**
 * One game order handed to the pay page; kept by PayManager until its result is known.
 */
public class SQPayInfo {
    private String appId;
    private String uid;
    private String gameId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String cpOrderId;
    /**
     * money is kept as text; nothing here parses or checks it, so any numeric meaning is up to the
     * code that reads it.
     */
    private String money;
    private String subject;
    /**
     * orderTime is also plain text, with no format enforced here.
     */
    private String orderTime;
    private String gameCoin;
    private String productId;
    private String referer;
    private String extData;
    /**
     * deviceInfo is stored exactly as given; this class never fills it itself.
     */
    private String deviceInfo;
    private String cpSign;
    /**
     * sqOrderId is a separate field beside cpOrderId; each is set on its own, and neither is
     * derived from the other.
     */
    private String sqOrderId;
    private String pData;
    /**
     * isSuccess, requestCount and requestTime hold progress state rather than order content, and
     * they change only through their setters.
     */
    private boolean isSuccess;
    private int requestCount;
    private int requestTime;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(String gameCoin) {
        this.gameCoin = gameCoin;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getSqOrderId() {
        return sqOrderId;
    }

    public void setSqOrderId(String sqOrderId) {
        this.sqOrderId = sqOrderId;
    }

    public String getpData() {
        return pData;
    }

    public void setpData(String pData) {
        this.pData = pData;
    }

    /**
     * Reads false until setIsSuccess(true) is called.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * This setter is the only way requestCount changes; nothing here increments it, so any
     * counting is done by callers that read the value and set it back.
     */
    public void setRequestConunt(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRequestTime() {
        return requestTime;
    }

    /**
     * Like requestCount, requestTime is an int that callers set whole; no unit is fixed here.
     */
    public void setRequestTime(int requestTime) {
        this.requestTime = requestTime;
    }
}
