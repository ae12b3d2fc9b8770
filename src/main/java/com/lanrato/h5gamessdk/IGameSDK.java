/*
 * Contract for the SDK entry point. It fixes the version string, the field names used in role and
 * server data, the config file names and keys, and the numeric codes for UI style, data-report
 * type and user-center tab. Its methods mirror Activity lifecycle callbacks, which an implementing
 * class receives from the host game's Activity. As interface fields, every constant is implicitly
 * public static final, and javac inlines each into the classes that read it.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;

public interface IGameSDK {
    /**
     * Inlined into callers at compile time, so a jar built against an older interface keeps
     * reporting the old version until rebuilt.
     */
    String SDK_VERSION = "4.5.1";

    /**
     * 数据字段
     */
    String DATATYPE = "dataType";
    /**
     * These key names label the role and server fields that go with a DATATYPE code.
     */
    String ROLEID = "roleId";
    String ROLENAME = "roleName";
    String ROLELEVEL = "roleLevel";
    String VIPLEVEL = "vipLevel";
    String BALANCE = "balance";
    String SERVERID = "serverId";
    String SERVERNAME = "serverName";
    String EXTDATA = "extData";

    /**
     * File names only. The keys below are the entries read from these files.
     */
    String CONFIG_GAME_NAME = "game.cfg";
    String CONFIG_CHANNEL_NAME = "channel.cfg";
    String CONFIG_KEY_SDK_CONFIG_WECHAT_APPID = "SDK_CONFIG_WECHAT_APPID";                  //微信id
    String CONFIG_KEY_SDK_CONFIG_WECHAT_MODEL = "SDK_CONFIG_WECHAT_MODEL";      //sdk版本控制
    String CONFIG_KEY_MI_PUSH_APPID = "MI_PUSH_APPID";                  //小米推送Id
    String CONFIG_KEY_MI_PUSH_APPKEY = "MI_PUSH_APPKEY";                  //小米推送key

    String CONFIG_KEY_SDK_CONFIG_LOGIN_GUEST = "SDK_CONFIG_LOGIN_GUEST";                  //游客登录配置
    String CONFIG_KEY_SDK_CONFIG_FLOATVIEW_IS_SHOW = "SDK_CONFIG_FLOATVIEW_IS_SHOW"; //游戏助手按钮
    String CONFIG_KEY_SDK_CONFIG_AGREEMENT = "SDK_CONFIG_AGREEMENT";                  //用户协议配置
    String CONFIG_KEY_SDK_CONFIG_ROI = "SDK_CONFIG_ROI";                  //ROI配置
    String CONFIG_KEY_SDK_CONFIG_PUSH_TIME_INTERVAL = "SDK_CONFIG_PUSH_TIME_INTERVAL"; //推送间隔
    String CONFIG_KEY_SDK_CONFIG_SDK_HASLOGO = "SDK_CONFIG_HASLOGO"; //游戏助手样式控制
    String CONFIG_KEY_SDK_CONFIG_GDT_ACTIVE_TEST = "SDK_CONFIG_GDT_ACTIVE_TEST";          //广点通上报开关
    String CONFIG_KEY_GDT_ACTION_ID = "GDT_ACTION_ID"; //广点通上报actionId
    String CONFIG_KEY_GDT_SECRET_KEY = "GDT_SECRET_KEY";  //广点通上报密钥

    String CONFIG_KEY_UMENG_PUSH_APPKEY = "UMENG_PUSH_APPKEY";                  //友盟push-appKey
    String CONFIG_KEY_UMENG_PUSH_SECRET = "UMENG_PUSH_SECRET";                  //友盟push-secretKey

    String CONFIG_KEY_UMENG_ANALYSIS_APPKEY = "UMENG_ANALYSIS_APPKEY";        //友盟统计appKey
    String CONFIG_KEY_UMENG_ANALYSIS_SECRET = "UMENG_ANALYSIS_SECRET";        //友盟统计secretKey

    String CONFIG_KEY_WX_PAY_APPID = "WX_PAY_APPID";        // 微信支付appId

    /**
     * SDK Page
     * 主页面类型
     */
    // 游戏助手样式 1：有logo 0：无logo
    int SDK_UI_STYLE_NOLOGO = 0;
    /**
     * The style codes run from -1 to 3: 1 logo, 0 no logo, 2 one-tap plus phone login, 3 without
     * fast register and guest, -1 no logo and no float button.
     */
    int SDK_UI_STYLE_HASLOGO = 1;
    //闪屏一键登陆、手机号登陆 2：闪屏一键登陆、手机号登陆
    int SDK_UI_STYLE_ONLY_PHONE_LOGIN = 2;
    //隐藏快速注册、游客登陆 3：无快速注册、游客登陆
    int SDK_UI_STYLE_NO_FAST_REG = 3;
    //正常版本，无logo情况下，没有浮标
    int SDK_UI_STYLE_NOLOGO_NOFLOAT = -1;


    // 数据上报类型
    int DATA_TYPE_PRE_ENTER_GAME = 1000;
    /**
     * Shares the value 1001 with DATA_TYPE_SERVER_INFO, so comparing a dataType with this number
     * cannot tell the two apart.
     */
    @Deprecated
    int DATA_TYPE_PRE_CREATE_ROLE = 1001;
    /**
     * Report codes 1000 to 1004 sit in one range, and the custom event uses 3000.
     */
    int DATA_TYPE_CREATE_ROLE = 1002;
    int DATA_TYPE_ENTER_GAME = 1003;
    int DATA_TYPE_ROLE_UPDATE = 1004;

    //自定义数据上报
    int DATA_TYPE_CUSTOM_EVENT = 3000;

    //服务器信息
    int DATA_TYPE_SERVER_INFO = 1001;

    /**
     * Tab codes 1 to 3 select user, gift and service pages.
     */
    int USER_CENTER_TYPE_USER = 1;                           //用户中心
    int USER_CENTER_TYPE_GIFT = 2;                          //礼包中心
    int USER_CENTER_TYPE_SERVICE = 3;                       //我的客服

    // SDK UI样式
    String SDK_UI_STYLE_BS_MODEL = "1";
    /**
     * Equals SDK_UI_STYLE_BS_MODEL, so a comparison against "1" matches both names.
     */
    String SDK_UI_STYLE_FX_WECHAT_MODEL = "1";
    String SDK_UI_STYLE_SQ_WECHAT_MODEL = "2";
    /**
     * The key string keeps the spelling PERSENT, so config files must use it exactly.
     */
    String CONFIG_KEY_SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT = "SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT";

    /*************************sdk生命周期****************************/
    void onCreate(Activity activity);
    /**
     * Each call forwards the matching Activity callback.
     */
    void onResume(Activity activity);
    /**
     * Unlike its neighbours, this method receives only the Intent and no Activity.
     */
    void onNewIntent(Intent intent);
    void onPause(Activity activity);
    void onRestart(Activity activity);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data);
    /**
     * No Activity is passed, so an implementation needing one must keep it from an earlier
     * lifecycle call.
     */
    void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults);
    void onDestroy(Activity activity);
}
