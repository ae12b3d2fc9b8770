/*
 * Holds one process-wide login type string, "none" until setLoginType runs; any value is accepted.
 */
package com.game.usdk.manager;

/**
 * How the current user logged in (account, phone, wechat, ...).
 */
public class LoginTypeManager {
    private static String loginType = "none";

    public static void setLoginType(String type) {
        loginType = type;
    }

    public static String getLoginType() {
        return loginType;
    }
}
