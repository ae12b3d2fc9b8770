// Stand-in for the face-verification SDK (com.aliyun.aliyunface.api, not served): verify response.
package com.aliyun.aliyunface.api;

/**
 * Outcome of a verification: code 1000 verified, 1003 cancelled by the user, others failed.
 */
public class ZIMResponse {
    public int code;
    public String msg;
    public String reason;
    public String deviceToken;
}
