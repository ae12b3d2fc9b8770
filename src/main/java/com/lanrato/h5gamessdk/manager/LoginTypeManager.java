/*
 * Keeps the login type in one static field shared by every caller: setLoginType replaces it,
 * getLoginType reads it, and it starts as "none".
 */
package com.lanrato.h5gamessdk.manager;

/**
 * The way the current user logged in: none, account, autoLogin, phone, quickLogin, shanyan,
 * wechat or qq. "none" until a login succeeds and again after logout.
 */
public class LoginTypeManager {

    private static String loginType = "none";

    public static String getLoginType() {
        return loginType;
    }

    public static void setLoginType(String type) {
        loginType = type;
    }
}
