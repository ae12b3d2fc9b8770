/*
 * Declares the integer codes for the analytics events a reporter can emit: launch, init, the
 * unique-uid callback, registration, resume and pause, role creation and entry, payment start,
 * success and failure, exit, and play-time tracking. The values run consecutively from 19001 to
 * 19013, one per event.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

public interface IDataReporterEvent {
    /**
     * 启动游戏事件
     */
    int REPORTER_EVENT_LAUNCH = 19001;

    /**
     * 初始化事件
     */
    int REPORTER_EVENT_INIT = 19002;

    /**
     * 用户唯一uid回调事件
     */
    int REPORTER_EVENT_UNI_UID = 19003;

    /**
     * 注册事件
     */
    int REPORTER_EVENT_REG = 19004;

    /**
     * 游戏onResume事件
     */
    int REPORTER_EVENT_ON_RESUME = 19005;

    /**
     * 游戏onPause事件
     */
    int REPORTER_EVENT_ON_PAUSE = 19006;

    /**
     * 角色创建事件
     */
    int REPORTER_EVENT_CREATE_ROLE = 19007;

    /**
     * 角色进入游戏事件
     */
    int REPORTER_EVENT_ENTER_GAME = 19008;

    /**
     * 支付开始请求事件
     */
    int REPORTER_EVENT_PAY_START = 19009;

    /**
     * 支付成功事件
     */
    int REPORTER_EVENT_PAY_SUCCESS = 19010;

    /**
     * 支付失败事件
     */
    int REPORTER_EVENT_PAY_FAIL = 19011;

    /**
     * 游戏退出事件
     */
    int REPORTER_EVENT_EXIT = 19012;

    /**
     * 游戏时长统计事件
     */
    int REPORTER_EVENT_GAME_DURATION = 19013;

}
