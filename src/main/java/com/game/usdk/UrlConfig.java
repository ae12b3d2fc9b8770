/*
 * Constant endpoint URLs for the SDK's server calls: orders, launch-screen activity push, app info
 * reporting, login token checks, data reporting, statistics and event reporting, share parameters,
 * activity click reporting, the user agreement page, real-name checks and setup, and
 * anti-addiction notices. Each value is a complete URL with its query parameters already in place,
 * so callers use it as is.
 */
package com.game.usdk;

@SuppressWarnings("ALL")
public class UrlConfig {

    /**
     * U盟订单接口
     */
    public static final String URL_U_ORDER_V2 = "https://apipayh5.sdk-host.example/index.php?c=order_android_sdk&a=create_order_v2";
    /**
     * 开屏跳转Url
     */
    public static final String URL_ACTIVITIES_PUSH = "https://hdapi.sdk-host.example/?c=c_entrance&a=ys_icon&f=clientsdk&system=android";
    /**
     * 第三方应用信息上报
     */
    public static final String URL_U_INIT = "https://gameapi.sdk-host.example/index.php?c=app-pakageinfo";
    /**
     * 登录Token验证
     */
    public static final String URL_U_VERIFY_TOKEN = "https://apimyh5.sdk-host.example/index.php?c=sdk-login&a=act_login";
    /**
     * 数据上报
     */
    public static final String URL_DATA_REPORT = "https://apiouterh5.sdk-host.example/index.php?c=android_sdk";
    /**
     * Same address as URL_DATA_REPORT, so both kinds of report go to one endpoint.
     */
    public static final String URL_FIRST_REPORT_V2 = "https://apiouterh5.sdk-host.example/index.php?c=android_sdk";
    /**
     * Statistics go to a host separate from the game API hosts.
     */
    public static final String URL_DATA_STATISTICS = "https://datain.stats-b.example/api/v1/gn/app/app_event_analytics";
    /**
     * The api key travels as a query parameter, as it does in URL_ACTIVITIES_REPORT.
     */
    public static final String URL_REPORT_EVENT = "https://datain.stats-c.example/api/v1/gn/app/platform/event?apikey=YOUR_API_KEY";
    /**
     * 获取微信分享参数
     */
    public static final String URL_SHARE_PARAMS = "https://hdapi.sdk-host.example/?c=c_wxshare&a=conf_info&f=clientsdk";

    /**
     * 活动事件上报
     */
    public static final String URL_ACTIVITIES_REPORT = "https://datain.stats-a.example/api/v1/gn/app/platform/activity/click?apikey=YOUR_API_KEY&id=17";
    /**
     * 用户协议
     */
    public static final String URL_AGREEMENT = "https://h5.sdk-host.example/sdk_agreement.html?from=sdk";

    /**
     * 检查实名认证
     */
    public static final String URL_CHECK_AUTH = "https://apimyh5.sdk-host.example/index.php?c=api-check_realname&a=check";
    /**
     * 设置实名认证
     */
    public static final String URL_AUTH_REALNAME = "https://apimyh5.sdk-host.example/index.php?c=api-realname&a=set_realname";
    /**
     * 防沉迷提醒
     */
    public static final String URL_AUTH_ANTI_ADDICATION = "https://apimyh5.sdk-host.example/index.php?c=api-push&a=send";
}
