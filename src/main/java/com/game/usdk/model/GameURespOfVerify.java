/*
 * Plain bean for the token-check reply; every field starts null, so a key absent from the reply
 * reads back as null and callers must check before use.
 */
package com.game.usdk.model;

/**
 * Reply of the login token check. xwsm selects the real-name handling after login, xfcn the
 * anti-addiction dialog; swtxt/swcot/swal are that dialog's title, content and action.
 */
public class GameURespOfVerify {
    /**
     * Setters accept any value; nothing here checks that swtxt, swcot and swal are all present
     * when xfcn is set.
     */
    private Userinfo userinfo;
    private String app_pst;
    private String pdata;
    private String xwsm;
    private String xfcn;
    private String swtxt;
    private String swcot;
    private String swal;
    /**
     * myrn and app_pst are carried as strings with no handling in this class.
     */
    private String myrn;

    /**
     * Nested holder for the user part, with public fields and no accessors; getUserinfo returns
     * null when no user part was set.
     */
    public static class Userinfo {
        public String uid;
        public String puid;
        public String login_account;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getApp_pst() {
        return app_pst;
    }

    public void setApp_pst(String app_pst) {
        this.app_pst = app_pst;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }

    public String getXwsm() {
        return xwsm;
    }

    public void setXwsm(String xwsm) {
        this.xwsm = xwsm;
    }

    public String getXfcn() {
        return xfcn;
    }

    public void setXfcn(String xfcn) {
        this.xfcn = xfcn;
    }

    public String getSwtxt() {
        return swtxt;
    }

    public void setSwtxt(String swtxt) {
        this.swtxt = swtxt;
    }

    public String getSwcot() {
        return swcot;
    }

    public void setSwcot(String swcot) {
        this.swcot = swcot;
    }

    public String getSwal() {
        return swal;
    }

    public void setSwal(String swal) {
        this.swal = swal;
    }

    public String getMyrn() {
        return myrn;
    }

    public void setMyrn(String myrn) {
        this.myrn = myrn;
    }
}
