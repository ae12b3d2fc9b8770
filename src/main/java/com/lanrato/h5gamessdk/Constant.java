/*
 * Holds the SDK's fixed server addresses, web page addresses, report endpoints and keys as
 * compile-time string constants. GameSDKApplication passes the Constant class object itself to
 * SDKAppManager.init, together with ResConstant. The account endpoints are mostly built by
 * appending a query path to HOSTS. The pay, report, push and web-page addresses are written out in
 * full. Because every value is a compile-time constant, javac copies it into each class that reads
 * the field, so a changed value only takes effect after those classes are rebuilt.
 */
package com.lanrato.h5gamessdk;

public final class Constant {
    /**
     * The trailing slash is part of the contract. Every URL built on HOSTS appends a path with no
     * leading slash, so removing it would join host and path into one token. Changing the host
     * moves login, register, guest, phone, CDKEY, real-name, anti-addiction, WeChat and face
     * endpoints together.
     */
    public static final String HOSTS = "https://account.vendor.example/";

    /**
     * Evaluated once at class load from the simple class name, so it reads "Constant" and follows
     * the class if it is renamed.
     */
    public static final String TAG = Constant.class.getSimpleName();

    //登陆
    public static final String INIT_URL = "https://gameapi.vendor.example/index.php?c=app-pakageinfo";     //App信息接口，请求获取sdk信息

    /**
     * Ends in "?", so parameters must be appended directly as key=value pairs joined by "&", with
     * no second "?".
     */
    public static final String DATA_TUIA_REPORT = "https://activity.tuia.cn/log/effect/v1?";                //推啊上报

    /**
     * HOSTS plus a constant literal is itself a constant expression, so this still counts as a
     * compile-time constant.
     */
    public static final String LOGIN_URL = HOSTS + "index.php?c=api-login&a=act_login";                    //普通登录
    public static final String AUTO_LOGIN_URL = HOSTS + "index.php?c=api-login&a=check_pst";              //自动登录
    public static final String REGISTER_URL = HOSTS + "index.php?c=api-register&a=act_register";          //普通注册
    public static final String THRID_PART_LOGIN_URL = HOSTS + "oauth_api.php?action=act_login";           //第三方登陆
    public static final String GUEST_URL = HOSTS + "index.php?c=api-youke&a=act_try";                    //游客登录
    public static final String GET_AUTOSET_ACCOUNT = HOSTS + "index.php?c=api-youke&a=get_account";      //登录时获取游客帐号
    /**
     * This and the real-name page point to a separate web host, not HOSTS, so changing HOSTS
     * leaves them untouched.
     */
    public static final String FORGET_PWD = "https://h5.vendor.example/sdk_password.html";                     //忘记密码
    public static final String SDK_REALNAME_URL = "https://h5.vendor.example/sdk_realname.html";              //实名认证
    public static final String SDK_PAY_RESULT_URL = "https://apipayh5.vendor.example/index.php?c=order_android_sdk&a=get_order_status";
    /**
     * Differs from SDK_PAY_RESULT_URL only in the controller parameter, so the two order-status
     * lookups stay separate endpoints.
     */
    public static final String SDK_PAY_H5_RESULT_URL = "https://apipayh5.vendor.example/index.php?c=order&a=get_order_status";
    public static final String SDK_CREATE_ORDER_URL = "https://paysdk.vendor.example/paygate.php?c=h5sdk&a=create_order"; //h5游戏创建订单
    public static final String SDK_PAY_APP_URL = "https://paysdk.vendor.example/paygate.php?c=h5sdk&a=go_pay";
    public static final String DATA_REPORT_PRE_ENTER_GAME_SERVER = "https://pushdata.vendor.example/?c=h5-entergame";
    public static final String DATA_REPORT_ENTER_GAME_SERVER = "https://pushdata.vendor.example/?c=h5-push&a=enter_game_server";
    public static final String DATA_REPORT_CREATE_ROLE = "https://pushdata.vendor.example/?c=h5-push&a=create_role";
    public static final String DATA_REPORT_ENTER_GAME = "https://pushdata.vendor.example/?c=h5-push&a=enter_game_after";
    public static final String SDK_HELPER_URL = "https://h5.vendor.example/sdk_helper.html";
    public static final String SDK_HELPER_URL_PORT = "https://h5.vendor.example/sdk_helper_vertical.html";

    /**
     * Has no trailing slash, so the paths appended to it start with "/", as in USER_AGREEMENT and
     * URL_ACCOUNT_CANCEL.
     */
    public static final String SDK_H5_URL = "https://h5.vendor.example";                                 //基本url
    public static final String SDK_KEFU_CONTROLLER_URL = "https://chatkf.vendor.example/controller/jump/index.php?action=yssdk_jump"; //客服跳转
    public static final String SDK_PAY_URL = "https://h5.vendor.example/sdk_pay.html";                        //支付
    /**
     * Already carries a query parameter, so further parameters need "&".
     */
    public final static String USER_AGREEMENT = SDK_H5_URL + "/sdk_agreement.html?from=sdk";            //用户协议
    public final static String WEB_VOUCHERS_SHARE_URL = "https://www.vendor.example/sdk/share.html";          //代金券分享地址

    public static final String PHONE_LOGIN_URL = HOSTS + "index.php?c=api-phone_login&a=act_login";    //手机登录
    public static final String GET_SMS_CODE_URL = HOSTS + "index.php?c=api-phone_login&a=act_send_phone_code";//获取验证码
    public static final String PHONE_SHANYAN_LOGIN_URL = HOSTS + "index.php?c=api-flashad&a=login"; //闪验一键登录接口
    public static final String CHECK_SMS_CODE_URL = HOSTS + "register.php?action=act_verify_phone"; //检查验证码

    public static final String URL_CHECK_CDKEY = HOSTS + "index.php?c=api-check&a=check_active_key";    //CDKEY激活
    public static final String URL_CHECK_NEED_CDKEY = HOSTS + "index.php?c=api-check&a=active_key_status";  //CDKEY激活状态

    /**
     * The query already holds an id parameter, so further parameters must start with "&".
     */
    public static final String URL_FLOAT_CLICK_EVENT_REPORT = "https://pt.clickdata.stats.example/ps.gif?id=17";       //浮标点击事件统计
    /**
     * The apikey travels in the query string itself, so anything that logs this URL also logs the
     * key value.
     */
    public static final String URL_CUSTOM_EVENT_REPORT = "https://datain.report-two.example/api/v1/gn/yd/game/event?apikey=YOUR_API_KEY";    //自定义事件统计

    /**
     * The name is spelled SCRETKEY, and code refers to it under that spelling.
     */
    public static final String SCRETKEY = "YOUR_SECRET_KEY";
    public static final String DATE_REPORT_KEY = "YOUR_REPORT_KEY";                                     //数据上报密钥

    public static final String URL_ACCOUNT_CANCEL = SDK_H5_URL + "/sdkpage/cancel.html";                  //账号注销地址
    public static final String URL_REALNAME_AUTH = HOSTS + "index.php?c=user-userinfo&a=act_real_name";  //实名认证新接口
    public static final String URL_VOUCHERS_COUNT = "https://apipay.vendor.example/api.php?c=rebate&a=list";  //代金券信息
    public static final String URL_ANTI_ADDICTION_PUSH = HOSTS + "index.php?c=api-push&a=send";     //防沉迷记录

    public static final String PUSH_HEART_BEAT = "https://gameapi.vendor.example/?c=app-messagepush&a=heartbeat"; //心跳上报
    public static final String PUSH_REPORT_DEVICE_TOKEN = "https://gameapi.vendor.example/?c=app-messagepush&a=userpush"; //上报deviceToken
    public static final String URL_MONITOR = "http://monitorclt.vendor.example/clt/an";     //监控日志打印链接
    /*********************数据上报*******************/
    public static final String FIRST_REPORT_V2 = "https://datain.report-one.example/api/v1/gn/sqw/platform/startup?apikey=YOUR_API_KEY&id=21";
    /************微信登录****************/
    public static final String FX_WECHAT_LOGIN_URL = HOSTS + "index.php?c=api-wx_login&a=act_login";                    //微信登录
    /**
     * Built on HOSTS like the WeChat login above, so both move if the host changes.
     */
    public static final String FX_WECHAT_ACCOUNT_CANCEL_CHEKC_URL = HOSTS + "index.php?c=cancel-valid&a=wechat";                    //账号注销校验
    /************人脸识别****************/
    public static final String URL_FACE_CERTIFY_ID = HOSTS + "index.php?c=api-face&a=certify_id";                //人脸识别 certifyId
    public static final String URL_FACE_RECOGNITION_RESULT = HOSTS + "index.php?c=api-face&a=result";           //人脸识别结果
    public static final String URL_FACE_DATA_REPORT = HOSTS + "index.php?c=api-face&a=report";                  //人脸识别上报
    public static final String URL_FACE_HELP = HOSTS + "index.php?c=api-face&a=help";                           //人脸识别帮助
}
