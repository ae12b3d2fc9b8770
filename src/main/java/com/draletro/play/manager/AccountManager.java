/*
 * Keeps the current user's account state in one shared instance: a login flag, the name to switch
 * to, and a LocalUserInfo that starts empty. That info is loaded and saved through
 * UserInfoXmlStore as UserInfo.xml inside the directory passed in.
 */
package com.draletro.play.manager;

import com.draletro.core.datacenter.entity.LocalUserInfo;

import java.io.File;

public class AccountManager {
    private static String dataFileName = "/UserInfo.xml";
    private static AccountManager instance = null;
    private String switchUserName = "";
    private LocalUserInfo localUserInfo = new LocalUserInfo();
    private boolean hasLogined = false;

    public LocalUserInfo getUserInfo() {
        return this.localUserInfo;
    }

    public static synchronized AccountManager getInstance() {
        if (AccountManager.instance == null) {
            AccountManager.instance = new AccountManager();
        }
        return AccountManager.instance;
    }

    public boolean getLoginState() {
        return this.hasLogined;
    }

    public void setLoginState(final boolean hasLogined) {
        this.hasLogined = hasLogined;
    }

    /**
     * Rejecting null keeps switchUserName non-null, which saveToFile relies on when it calls
     * equals on it.
     */
    public final void setSwitchUserName(final String switchUserName) {
        if (switchUserName == null) {
            throw new NullPointerException("name == null");
        }
        this.switchUserName = switchUserName;
    }

    public final String getSwitchUserName() {
        return this.switchUserName;
    }

    /**
     * Replaces the current info only when the file exists and yields a user; a missing file or a
     * parse error leaves the old info. Reading also fills the store's users list, which
     * saveUserInfo later searches.
     */
    public void loadLocalUserInfo(final String os) {
        try {
            final String name = os + AccountManager.dataFileName;
            if (new File(name).exists()) {
                final LocalUserInfo userInfo = UserInfoXmlStore.getInstance().readUserInfo(name);
                if (userInfo != null) {
                    this.localUserInfo = userInfo;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveUserInfo(final String s) {
        final String string = s + AccountManager.dataFileName;
        UserInfoXmlStore.getInstance().saveToFile(string);
    }
}
