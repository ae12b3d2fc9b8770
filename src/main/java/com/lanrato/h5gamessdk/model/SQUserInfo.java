/*
 * Mutable holder for the logged-in user's uid, login account, shown account and adult flag. The
 * strings start null and isAdult starts false until the setters fill them.
 */
package com.lanrato.h5gamessdk.model;

/**
 * The logged-in user, as the login answer gives it.
 */
public class SQUserInfo {
    private String uid;
    private String login_account;
    private String show_account;
    /**
     * Defaults to false, so a user whose answer never sets it reads as not adult.
     */
    private boolean isAdult;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogin_account() {
        return login_account;
    }

    public void setLogin_account(String login_account) {
        this.login_account = login_account;
    }

    public String getShow_account() {
        return show_account;
    }

    public void setShow_account(String show_account) {
        this.show_account = show_account;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }
}
