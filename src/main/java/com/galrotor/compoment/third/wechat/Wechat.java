/*
 * Public entry point that rejects null arguments and then delegates to WechatHelper. init must run
 * before auth, because auth only logs an error and returns when the SDK handle was never created.
 */
package com.galrotor.compoment.third.wechat;

import android.content.Context;

import com.galrotor.base.common.util.Preconditions;

/**
 * Wechat SDK helper class
 */
public class Wechat {
    public static final String TAG = Wechat.class.getSimpleName();

    /**
     * 初始化 WeChat Open SDK
     */
    public static void init(Context context, String appId) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(appId);
        // Repeated calls keep the first appId, because the helper creates its API handle only
        // once.
        WechatHelper.init(context, appId);
    }

    /**
     * 拉起微信授权登录页面
     */
    public static void auth(Context context, AuthRequest request, OnAuthListener listener) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(listener);
        WechatHelper.start(context, request, listener);
    }
}
