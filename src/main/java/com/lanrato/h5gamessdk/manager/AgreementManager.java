/*
 * Builds the user-agreement page URL and opens it in the SDK web view as either the registration
 * agreement or the privacy policy, and records whether the user ticked the agreement box. Both
 * show methods pass show_nav=1 and their flag to getUserAgreementUrl, which appends query
 * parameters taken from AccountManager and UserInformation. The ticked state is kept in memory and
 * also written through DBUtil under SP_FILE_AGREEMENT. isAgreementChecked reads only the in-memory
 * field, so it returns false until setAgreementChecked is called in the current process.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.DBUtil;

public class AgreementManager {

    public static final String TAG = "AgreementManager";

    /**
     * These flags are passed to getUserAgreementUrl; only the non-default ones are sent, as
     * from_sdk.
     */
    public static final int AGREEMENT_URL_FLAG_DEFAULT = 0; //默认展示，特别的
    public static final int AGREEMENT_URL_FLAG_YSZC = 1;    //隐私政策
    public static final int AGREEMENT_URL_FLAG_ZCXY = 2;    //注册协议


    public static final String SP_FILE_AGREEMENT = "SP_FILE_AGREEMENT";
    public static final String KEY_AGREEMENT_CHECKED = "KEY_AGREEMENT_CHECKED";
    public static final String KEY_AGREEMENT_FIRST_FLAG = "KEY_AGREEMENT_FIRST_FLAG";

    /**
     * This in-memory copy is not loaded from storage anywhere in this class.
     */
    private boolean isAgreementChecked = false;


    private static AgreementManager instance;

    private AgreementManager() {
    }

    /**
     * Lazily creates the instance under the class lock, checking for null again inside the lock.
     */
    public static AgreementManager getInstance() {
        if (instance == null) {
            synchronized (AgreementManager.class) {
                if (instance == null) {
                    instance = new AgreementManager();
                }
            }
        }
        return instance;
    }


    public void showUserAgreementView(Context context) {
        // Delegates with an empty title.
        showUserAgreementView(context, "");
    }

    public void showUserAgreementView(Context context, String title) {
        Bundle bundle = new Bundle();
        // Both agreement views pass show_nav=1 as a web-view extra.
        bundle.putString("show_nav", "1");
        UrlManager.getInstance().startWebView(context,
                getUserAgreementUrl(AGREEMENT_URL_FLAG_ZCXY),
                title, bundle);
    }

    public void showPrivateAgreementView(Context context) {
        showPrivateAgreementView(context, "");
    }

    public void showPrivateAgreementView(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("show_nav", "1");
        UrlManager.getInstance().startWebView(context,
                getUserAgreementUrl(AGREEMENT_URL_FLAG_YSZC),
                title, bundle);
    }


    /**
     * Example: flag 2 with the logo shown yields base +
     * "&tpltype=1&game_id=<appid>&c_game_id=<cid>&closeflag=1&from_sdk=2", while flag 0 omits
     * from_sdk. Every parameter starts with &, so the base URL already has to carry a query
     * string.
     */
    public String getUserAgreementUrl(int flag) {
        String editFlag = "";
        if (flag != AGREEMENT_URL_FLAG_DEFAULT) {
            editFlag = "&from_sdk=" + flag;
        }
        // tpltype is 1 when the logo is shown and 3 otherwise.
        int tplType = AccountManager.getInstance().isShowLogo() ? 1 : 3;
        return UrlManager.getInstance().getUrlByName("USER_AGREEMENT") + "&tpltype=" + tplType +
                "&game_id=" + UserInformation.getInstance().getAppid() +
                "&c_game_id=" + UserInformation.getInstance().getData_c_game_id() +
                "&closeflag=1" + editFlag;
    }

    public void setAgreementChecked(boolean checked) {
        this.isAgreementChecked = checked;
        // Writes the value through to storage as well as updating the field.
        DBUtil.setBoolean(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_CHECKED, checked);
    }

    public boolean isAgreementChecked() {
        return isAgreementChecked;
    }

    /**
     * 判断是否是第一次展示协议面板
     * @return true 表示为第一次展示。
     */
    public boolean isFirst(){
        // Any stored value other than 1 counts as the first showing.
        return DBUtil.getInteger(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_FIRST_FLAG) != 1;
    }

}
