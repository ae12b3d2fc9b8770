/*
 * Holds the four channel login values as strings defaulting to empty, set one by one through
 * setters.
 */
package com.game.usdk.model;

import android.content.Context;

/**
 * The user returned by the channel login, sent to the SDK server for token verification.
 */
public class GameUPlatformUser {
    private String puid = "";
    private String puname = "";
    /**
     * pdata and ptoken are carried as given, with no parsing.
     */
    private String pdata = "";
    private String ptoken = "";

    /**
     * The context is accepted but not used; construction only leaves every field at its empty
     * default.
     */
    public GameUPlatformUser(Context context) {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getPuname() {
        return puname;
    }

    public void setPuname(String puname) {
        this.puname = puname;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }

    public String getPtoken() {
        return ptoken;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }
}
