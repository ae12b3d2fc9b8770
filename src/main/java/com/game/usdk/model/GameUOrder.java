/*
 * Holds one purchase request as the game fills it: money, optional coin count, product, role,
 * server and free-form extras, each a plain getter and setter pair with no validation. All text
 * fields start as empty strings and the coin count starts at -1, so a caller that sets only some
 * fields still gets non-null strings back, and an untouched coin count stays negative.
 */
package com.game.usdk.model;

/**
 * An order from the game: amount, product, role and server; radio converts money to game coin when gameCoin is negative.
 */
public class GameUOrder {
    private String cpOrderId = "";
    /**
     * Stored as a float, so decimal amounts such as 0.1 are not exact in binary; callers comparing
     * or formatting it should round.
     */
    private float realPayMoney;
    /**
     * -1 means no explicit coin count; per the class comment a negative value is the case where
     * radio is used, so any negative value set later acts like this default.
     */
    private int gameCoin = -1;
    /**
     * Stays 0 unless set; it matters only while gameCoin is negative.
     */
    private int radio;
    private String productId = "";
    private String productName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String roleBronLevel = "";
    private String roleType = "";
    private String roleLevelMTime = "";
    private String serverId = "";
    private String serverName = "";
    private String ext = "";
    private String appExt = "";
    /**
     * Kept as an opaque string; no format or clock source is imposed here.
     */
    private String orderTime = "";
    /**
     * Stored as given; nothing in this class computes or checks it.
     */
    private String sign = "";
    private String partyName = "";
    private String childGameId = "";

    public String getCpOrderId() {
        return cpOrderId;
    }

    /**
     * Setters do no checks: a null argument replaces the empty-string default, so readers of these
     * getters must handle null once a setter has been given one.
     */
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public float getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(float realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public int getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBronLevel() {
        return roleBronLevel;
    }

    public void setRoleBronLevel(String roleBronLevel) {
        this.roleBronLevel = roleBronLevel;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAppExt() {
        return appExt;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getChildGameId() {
        return childGameId;
    }

    public void setChildGameId(String childGameId) {
        this.childGameId = childGameId;
    }
}
