/*
 * Four string fields defaulting to empty, so getters return "" rather than null until a setter
 * runs; setters take any value, null included.
 */
package com.game.usdk.model;

/**
 * The logged-in user handed to the game: SDK uid, session token, platform uid and account name.
 */
public class GameUser {
    private String uid = "";
    /**
     * Stored as given; nothing here checks or refreshes it.
     */
    private String token = "";
    private String puid = "";
    private String uname = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
