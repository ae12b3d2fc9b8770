/*
 * Mutable record of one role-data report, filled by the game through setters;
 * DataReportManager.reportGameData copies every field except extData into its form params, sending
 * zoneId and zoneName as server_id and server_name.
 */
package com.game.usdk.model;

/**
 * Role data reported by the game; dataType 1001 choose server, 1002 create role, 1003 enter game, 1004 level up, 1005 exit.
 */
public class GameUGameData {
    /**
     * Defaults to 0, which is none of the listed codes, so a caller that forgets setDataType sends
     * data_type "0".
     */
    private int dataType;
    /**
     * String fields start empty, not null, so an unset value goes out as an empty string; a setter
     * given null replaces that default with null.
     */
    private String zoneId = "";
    private String zoneName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String balance = "";
    private String vipLevel = "";
    private String extData = "";

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
