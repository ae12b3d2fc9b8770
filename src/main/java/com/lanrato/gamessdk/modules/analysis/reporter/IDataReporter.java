/*
 * Declares the contract every ad-data reporter implements, plus the shared config keys, account
 * types, reporter numbers and ROI mode values that implementations read. Callers pass event data
 * as untyped HashMaps keyed by the KEY_ constants, so each value's Java type is a convention
 * enforced only by the casts in the implementations.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.content.Context;

import java.util.HashMap;

/**
 * 广告数据上报对象
 */
public interface IDataReporter extends IDataReporterEvent{
    String CONFIG_GAME_NAME = "game.cfg";
    String CONFIG_CHANNEL_NAME = "channel.cfg";
    /**
     * Property in game.cfg that gives the default ROI mode; an online KEY_ROI_STATE_OL_CONFIG
     * value in a pay map replaces it.
     */
    String CONFIG_KEY_SDK_CONFIG_ROI = "SDK_CONFIG_ROI";// 充值上报模式

    // SDK 数据上报统一配置键名
    String KEY_APP_ID = "app_id";
    String KEY_APP_KEY = "app_key";
    String KEY_APP_NAME = "app_name";
    String KEY_PAY_DEBUG_FLAG = "pay_debug_flag";
    String KEY_APP_REPORTER_TYPE = "reporter_type";
    String KEY_APP_ANDID = "andid";
    String KEY_APP_OAID = "oaid";
    String KEY_APP_CHANNEL = "app_channel";
    String KEY_APP_CHANNEL_UID = "app_channel_uid";//渠道上报用户标识
    String KEY_DATA_TYPE = "data_type";// int 数据上报类型
    /**
     * Implementations unbox this value as an Integer, so a missing value throws.
     */
    String KEY_ACCOUNT_TYPE = "account_type";// int 账号类型：游客或普通账号
    String KEY_ROLE_INFO = "role_info";//bundle 角色信息
    String KEY_SERVER_INFO = "server_info";//bundle 角色所在服信息
    String KEY_UNIQUE_UID = "unique_uid";// 唯一标识
    /**
     * Read as a String and parsed as a float; reporters fall back to 1 yuan when the key is
     * absent.
     */
    String KEY_MONEY = "money";// 充值金额（单位：元）
    String KEY_ROI_STATE_OL_CONFIG = "roi_state";// 线上ROI充值上报配置
    String KEY_LOGIN_ACCOUNT = "login_account";//账号

    // 账号类型
    int REG_ACCOUNT_TYPE_UNKNOWN = 0;
    /**
     * Registration reports are skipped only for REG_ACCOUNT_TYPE_UNKNOWN; guest and normal
     * accounts are treated alike.
     */
    int REG_ACCOUNT_TYPE_GUEST = 1;
    int REG_ACCOUNT_TYPE_NORMAL = 2;
    int REG_ACCOUNT_TYPE_PHONE = 3;

    // 上报渠道编号
    int REPORTER_NONE = 0;// 不上报
    /**
     * Each reporter keeps its own number in reporterType and drops to REPORTER_NONE when init
     * fails.
     */
    int REPORTER_JRTT = 1;// 今日头条
    int REPORTER_UC = 2;
    int REPORTER_KS = 3;
    int REPORTER_BAIDU = 4;// 百度
    int REPORTER_PDD = 5;// 拼多多
    int REPORTER_GDT = 6;// 广点通


    // roi上报状态配置项
    @Deprecated
    String STATE_REPORT_COUNT = "0";// 按原金额上报
    /**
     * Consumed by getReportMoneyByType; numeric strings not listed here are treated as a ratio.
     */
    String STATE_REPORT_NONE = "-1";// 不上报充值
    String STATE_REPORT_FIRST_DAY = "-2";// 首日充值上报
    String STATE_REPORT_HALF_648_NOT_REPORT = "-3";// 触发648+规则不上报，未触发上报充值金额的50%
    String STATE_REPORT_GDT = "1";// GDT上报
    String STATE_REPORT_JRTT = "2";// JRTT上报
    String STATE_REPORT_KS = "3";// KS上报

    String BALANCE = "balance";
    String DATATYPE = "dataType";
    String EXTDATA = "extData";

    String ROLEID = "roleId";
    String ROLELEVEL = "roleLevel";
    String ROLENAME = "roleName";
    String SERVERID = "serverId";
    String SERVERNAME = "serverName";
    String VIPLEVEL = "vipLevel";

    /**
     * Checks the config; in the reporters shown, a failed check disables their gated reports for
     * the rest of the instance's life.
     */
    void init(Context context, HashMap config);
    /**
     * 广告数据上报:设置用户统一标识，用于外部广告的行为数据跟踪
     */
    void setUniqueUid(String uniqueUid);
    /**
     * 广告数据上报:渠道SDK付费事件上报，如广点通、字节跳动
     * @param map
     */
    void reportPayEvent(HashMap map);

    // 充值上报结果监听
    void setReportListener(BaseDataReporter.OnReportListener listener);

    /**
     * The base class leaves these hooks empty; GDTReporter sends its start action from onResume.
     */
    void onResume();
    void onPause();
    void onExitApp();
    void onLaunchApp();// 激活

    void reportRegEvent(HashMap map);

    void reportRoleCreateEvent(HashMap map);

    void reportRoleUpdateEvent(HashMap map);

    void reportEnterGameEvent(HashMap map);

    void reportCustomEvent(HashMap map);

    void agreePrivacy();

    /**
     * 数据上报OAID到第三方
     * @param oaid
     */
    void setOAID(String oaid);

    /**
     * 透传
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
