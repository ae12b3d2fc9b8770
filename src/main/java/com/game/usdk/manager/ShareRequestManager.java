/*
 * Fetches share configuration from a server before a share runs. init registers a callback with
 * ShareCore, so when ShareCore asks for share parameters, this class posts the fields of a
 * GameUActivitiesParams built from the context. It reads appId from the reply, stores it in the
 * ShareOptions and calls ShareCore.realShare. A server error or network failure is reported back
 * to ShareCore through errorCallback instead, each with its own code.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.game.usdk.model.GameUActivitiesParams;
import com.game.usdk.plugin.share.IShareInnerParamsCallback;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

import org.json.JSONException;

public class ShareRequestManager {
    private ShareRequestManager() {
    }

    /**
     * Holder class defers creating the instance until getInstance first runs; JVM class
     * initialization makes that happen once.
     */
    private static final class ShareRequestManagerHolder {
        static final ShareRequestManager instance = new ShareRequestManager();
    }

    public static ShareRequestManager getInstance() {
        return ShareRequestManagerHolder.instance;
    }

    public void shareParamsRequest(final Context context, final ShareOptions shareOptions) {
        // A null context returns without any request or callback to ShareCore.
        if (context == null) return;
        GameUActivitiesParams gameUActivitiesParams = new GameUActivitiesParams(context);
        // Serializes the params object with fastjson and reads it back as a flat string map, which
        // becomes the POST body.
        String jsonString = JSON.toJSONString(gameUActivitiesParams);
        HashMap<String, String> bodyHashMap = JSONObject.parseObject(jsonString, new TypeReference<HashMap<String, String>>() {
        });
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, false);
        sdkNetworkApi.postRequest("https://share-api.example/?c=c_wxshare&a=conf_info&f=clientsdk", bodyHashMap, new SDKNetworkCallback() {

            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("share params request success: " + msg);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                    // A missing appId becomes an empty string and the share still proceeds; a data
                    // string that is not a JSON object is only printed, and realShare is not
                    // reached.
                    String appId = jsonObject.optString("appId", "");
                    LoggerU.i("share params request success, appId: " + appId);
                    shareOptions.setAppId(appId);
                    // 参数请求完成，开始调用 realShare 进行分享
                    ShareCore.instance().realShare(shareOptions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.e("share params onError: code:" + code + ",msg:" + msg);
                // Server-reported errors and network failures use distinct codes, -6 and -7, so
                // ShareCore callers can tell them apart.
                ShareCore.instance().errorCallback(-6, "请求分享参数失败");
            }

            @Override
            public void onNetError(String errMsg) {
                LoggerU.e("share params onNetError: msg:" + errMsg);
                ShareCore.instance().errorCallback(-7, "网络请求异常");
            }
        });
    }

    public void init(final Context context) {
        ShareCore.instance().setShareInnerParamsCallback(new IShareInnerParamsCallback() {
            @Override
            public void requestShareParams(ShareOptions shareOptions) {
                // The context captured at init is reused for every later request.
                shareParamsRequest(context, shareOptions);
            }
        });
    }
}
