/*
 * Captures app, platform, user, channel and device state into public fields at construction, so
 * the object is a snapshot: a later login or channel change is not reflected in it.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;

/**
 * Form body of the activity and share-parameter requests; fastjson flattens the public fields.
 */
public class GameUActivitiesParams {
    public String game_id;
    public String platform;
    public String uid;
    public String login_account;
    public String token;
    public String c_game_id;
    public String device_info;
    /**
     * Initialised before the constructor body runs, so it is set even though the constructor never
     * assigns it.
     */
    public String sdk_version = GameUSDKCheckList.SDK_VERSION;

    public GameUActivitiesParams(Context context) {
        game_id = GameUSDK.getInstance().getAppId();
        platform = GameUSDK.getInstance().getPlatformId();
        GameUser user = GameUSDK.getInstance().getGameUser();
        uid = user.getUid();
        login_account = user.getUname();
        token = user.getToken();
        c_game_id = GameUSDK.getInstance().getGameChannel().c_game_id;
        device_info = new GameUDeviceInfo(context).getDeviceInfo();
    }
}
