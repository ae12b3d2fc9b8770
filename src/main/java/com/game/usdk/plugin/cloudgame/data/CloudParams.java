/*
 * Holds cloud-game connection settings as public mutable string fields, each starting as the empty
 * string rather than null.
 */
package com.game.usdk.plugin.cloudgame.data;

public class CloudParams {

    public String appId = "";
    public String bizId = "";
    public String accessKey = "";
    public String secret = "";
    public String gid = "";
    public String configUrl = "";
    public String bizType = "";
    public String customer = "";

    /**
     * Every field is printed, quoted, in declaration order, e.g. appId='' while still unset.
     */
    @Override
    public String toString() {
        return "CloudParams{" +
                "appId='" + appId + '\'' +
                ", bizId='" + bizId + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secret='" + secret + '\'' +
                ", gid='" + gid + '\'' +
                ", configUrl='" + configUrl + '\'' +
                ", bizType='" + bizType + '\'' +
                ", customer='" + customer + '\'' +
                '}';
    }

}
