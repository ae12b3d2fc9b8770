/*
 * Pre-fills app, platform and GUID from shared state; the caller fills the platform user fields
 * and pid.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.manager.DataReportManager;

/**
 * Form body of the login token check; fastjson flattens the public fields into the POST params.
 */
public class GameUReqOfVerifyToken {
    public String puid;
    public String pdata;
    public String ptoken;
    public String pid;
    public String game_id;
    public String platform;
    public String guid;
    public String sdk_version = GameUSDKCheckList.SDK_VERSION;

    public GameUReqOfVerifyToken(Context context) {
        game_id = GameUSDK.getInstance().getAppId();
        platform = GameUSDK.getInstance().getPlatformId();
        // Read once here, so a request built before the activation reply carries whatever GUID was
        // held at that moment.
        guid = DataReportManager.getInstance().getGUID();
    }
}
