package com.game.usdk.plugin.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * 云微端对接
 */
public interface ICloudGamePluginApi {

    /**
     * SDK初始化配置信息
     */
    void init(Application application, Map<String, String> params);

    /**
     * 启动相关可见配置信息
     */
    boolean activityInit(Activity activity, MicroCloudGameManager.ICloudGameCallback cloudGameCallback);


    /**
     * 由【云游戏内】发消息到【本地端】
     */
    void cmCloudSendToLocal(Context context, CloudMessage message);


    /**
     * 由【本地端】发消息到【云游戏內】
     */
    void cmLocalSendToCloud(Context context, CloudMessage message);


    /**
     * 设置游戏主 Activity
     */
    void setGameActivity(Activity context);

    /**
     * 获取游戏启动主 Activity
     */
    Context getGameActivity();


    /**
     * 释放资源
     */
    void destroy();

    /**
     * 是否是云端调用
     */
    boolean isCloud(Context context);

    /**
     * 微端(在无本地组件的情况下使用云游戏)
     */
    boolean isMicroCloud(Context context);


    /**
     * 本地模式(有本地组件，优先使用本地模式)
     */
    boolean isMicroLocal(Context context);

    /**
     * 是否支持云微端游戏(若无云端参数配置，则不支持)
     */
    boolean isSupport();

    /**
     * 标记支持云微端游戏
     */
    void setSupport(Boolean support);
}
