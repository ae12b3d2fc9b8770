/*
 * Forwards the SDK's generic reporting hooks to the ByteDance AppLog library, turning
 * registration, payment, role, lifecycle, unique-uid and play-time callbacks into AppLog and
 * GameReportHelper calls. init must run first: it checks the config map, builds an InitConfig and
 * starts AppLog. A missing value sets reporterType to 0, and then the registration, payment, role,
 * resume, pause and uid methods only log and return. Payments pass through the inherited
 * getReportMoneyByType before being sent and echoed to reportPayResult. A GameDurationTimer
 * registered during init feeds periodic play-time events into reportGameDuration.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.gamesdk.baselibs.utils.GameDurationTimer;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JRTT数据上报器
 */
@SuppressWarnings("unchecked")
public class JRTTReporter extends BaseDataReporter{

    /**
     * Event names that reportGameData passes to AppLog.onEventV3, one for role creation and one
     * for role level changes.
     */
    private static final String KEY_JRTT_CREATE_GAMEROLE = "create_gamerole";
    private static final String KEY_JRTT_UPDATE_LEVEL = "update_level";

    /**
     * 1 means AppLog may be used. init sets it to 0 when a required config value is missing, and
     * isReportData then returns false.
     */
    private int reporterType = 1;

    @Override
    protected boolean isReportData() {
        return 1 == reporterType;
    }

    /**
     * 构造函数
     * @param context 上下文
     */
    public JRTTReporter(Context context) {
        super(context);
    }

    /**
     * 数据上报器初始化
     *
     * @param applicationContext 上下文
     * @param extrasParams 参数集
     */
    @Override
    public void init(final Context applicationContext, HashMap extrasParams) {
        // All three keys are required, and the String casts throw ClassCastException if a caller
        // stores another type. appName is checked but is only used in the log line below; it is
        // not passed to AppLog.
        String appId = (String) extrasParams.get("app_id");
        String appName = (String) extrasParams.get("app_name");
        String appChannel = (String) extrasParams.get("app_channel");
        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog("ThirdDataReporter", "appId 为空，忽略数据上报");
            reporterType = 0;
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            Logger.printErrorLog("ThirdDataReporter", "appName 为空，忽略数据上报");
            reporterType = 0;
            return;
        }
        if (TextUtils.isEmpty(appChannel)) {
            Logger.printErrorLog("ThirdDataReporter", "referer 为空，忽略数据上报");
            reporterType = 0;
            return;
        }

        Logger.i("jrtt init() --> appid:" + appId + ",appName:" + appName);

            // IMEI and MAC collection are turned off, and the library's own logging is disabled in
            // favour of the custom logger set next.
            InitConfig config = new InitConfig(appId, appChannel);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAbEnable(true);
            config.setAutoStart(true);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(false);
            config.setMacEnable(false);// 关闭获取MAC地址

            //设置自定义日志
            config.setLogger(new ILogger() {
                @Override
                public void log(String s, Throwable throwable) {
                    Logger.d("[jrtt] " +  s);
                    if (throwable != null && !TextUtils.isEmpty(throwable.getLocalizedMessage())) {
                        Logger.printErrorLog(Logger.TAG, throwable.getLocalizedMessage());
                    }
                }
            });

            AppLog.setEncryptAndCompress(true);

            // When the context is an Activity, the three-argument init also receives it as that
            // Activity; otherwise only the context and config are passed.
            if (applicationContext instanceof Activity) {
                AppLog.init(applicationContext, config, (Activity) applicationContext);
            } else {
                AppLog.init(applicationContext, config);
            }

        // 注册游戏时长回调，上报时长数据
        GameDurationTimer.addTimer(new GameDurationTimer(5, new GameDurationTimer.OnGameDurationListener() {
            @Override
            public void onGameDuration(int period, int duration, boolean inForeground) {
                Logger.i("jrtt -> duration:" + period + ", gameDuration:" + duration);
                reportGameDuration(period, duration, inForeground);
            }
        }));

    }

    /**
     * 用户注册状态回调的处理方法
     * 在用户注册状态回调中上报
     *
     * @param extraParams 参数集
     */
    @Override
    public void reportRegEvent(HashMap extraParams) {
        // A missing account_type unboxes null and throws NullPointerException before the gate
        // below. Type 0 and a disabled reporter are skipped; type 3 reports as mobile and every
        // other value as account.
        int accountType = (int) extraParams.get("account_type");
        Logger.printLog("ThirdDataReporter", "jrtt Register:" + accountType);

        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegister() jrtt ignore!,accountType:" + accountType);
            return;
        }

        Logger.d("jrtt reportRegister() --> accountType:" + accountType);

        if (accountType == 3) { // 手机
            GameReportHelper.onEventRegister("mobile", true);
        } else {
            GameReportHelper.onEventRegister("account", true);
        }


    }

    /**
     * 购买商品成功的处理方法
     *
     * @param extraParams 参数集
     */
    @Override
    public void reportPayEvent(HashMap extraParams) {
        // The base-class handling runs first, even when this reporter is disabled.
        super.reportPayEvent(extraParams);

        if (!isReportData()) {
            Logger.w("reportPurchase() jrtt ignore!"
                    + " gameDataType:");
            return;
        }

        // money starts at 1 and keeps that value whenever the try block throws, because the empty
        // catch lets execution go on to the report step. An absent money key instead yields 0.
        int money = 1;
        try {
            // Only a pay_debug_flag of exactly 1 lets the payment through. A missing or different
            // flag returns from inside the try, and nothing is reported.
            int tagDeBug = 0;
            if (extraParams.containsKey("pay_debug_flag")) {
                tagDeBug = (int) extraParams.get("pay_debug_flag");
            }
            if (1 != tagDeBug) {
                return;
            }
            float moneyF = 0.0f;
            if (extraParams.containsKey("money")) {
                String moneyStr = (String) extraParams.get("money");
                moneyF = Float.parseFloat(moneyStr);
            }
            // The cast truncates, so "6.99" parses to 6.99f and becomes 6.
            money = (int) moneyF;
        } catch (Exception e) {

        }
        try {
            // The adjusted amount is truncated to int, so any value strictly between -1 and 1,
            // such as 0.5, becomes 0 and is treated as a channel that does not report. Negative
            // results of -1 or lower are raised to 1 below.
            int reportMoney = (int) getReportMoneyByType(money);
            if (reportMoney == 0) {
                Logger.printErrorLog("ThirdDataReporter", "该渠道不上报充值数据！渠道：" + this.getClass().getSimpleName());
                return;
            }
            if (reportMoney < 1) {
                reportMoney = 1;
            }
            // The purchase is sent as one item in ¥ with success true and null content fields, and
            // the same integer then goes to reportPayResult. Any exception reports 0 together with
            // its message.
            Logger.i("reportPayEvent, report money:" + reportMoney);
            // 支付上报
            GameReportHelper.onEventPurchase(
                    null,
                    null,
                    null,
                    1,
                    null,
                    "¥",
                    true,
                    reportMoney);

            /* 上报支付结果 */
            reportPayResult(extraParams, reportMoney, null);
        } catch (Exception e) {
            e.printStackTrace();
            /* 支付异常 */
            reportPayResult(extraParams, 0.0F, e.getMessage());
        }

    }

    /**
     * 角色创建的处理方法
     *
     * @param extraParams 参数集
     */
    @Override
    public void reportRoleCreateEvent(HashMap extraParams) {
        if (!isReportData()) {
            Logger.w("reportRoleCreateEvent() jrtt ignore!"
                    + " gameDataType:" + extraParams);
            return;
        }

        // isReportRoleInfo is inherited and this class does not assign it, so role events depend
        // on its base-class value.
        if (!isReportRoleInfo) {
            return;
        }

        // A missing role_info leaves the Bundle null, which reportGameData logs and ignores. A
        // value of another type throws ClassCastException here.
        Bundle extraData = null;
        if (extraParams.containsKey("role_info")) {
            extraData = (Bundle) extraParams.get("role_info");
        }
        reportGameData(KEY_JRTT_CREATE_GAMEROLE, extraData);
    }

    /**
     * 角色升级或者变化的处理方法
     *
     * @param extraParams 参数集
     */
    @Override
    public void reportRoleUpdateEvent(HashMap extraParams) {
        if (!isReportData()) {
            Logger.w("reportRoleUpdateEvent() jrtt ignore!"
                    + " gameDataType:" + extraParams);
            return;
        }

        if (!isReportRoleInfo) {
            return;
        }

        // Same path as role creation; only the event name differs.
        Bundle extraData = null;
        if (extraParams.containsKey("role_info")) {
            extraData = (Bundle) extraParams.get("role_info");
        }
        reportGameData(KEY_JRTT_UPDATE_LEVEL, extraData);
    }

    @Override
    public void reportCustomEvent(HashMap extraParams) {

    }

    @Override
    public void onResume() {
        if (!isReportData()) {
            Logger.w("onResume() jrtt ignore!");
            return;
        }

        Logger.i("jrtt onResume()! context:" + context);
        // context is the base-class field. When it is null, the AppLog call is skipped after the
        // log line.
        if(context != null){
            AppLog.onResume(context);
        }
    }

    @Override
    public void onPause() {
        if (!isReportData()) {
            Logger.w("onPause() jrtt ignore!");
            return;
        }

        Logger.i("jrtt onPause()! context:" + context);

        if(context != null){
            AppLog.onPause(context);
        }
    }

    @Override
    public void setUniqueUid(String uid) {
        if (!isReportData()) {
            Logger.w("setUniqueUid() jrtt ignore!");
            return;
        }

        Logger.i("jrtt setUniqueUid() --> " + uid);
        // The uid is passed to AppLog unchanged, including null or empty values.
        AppLog.setUserUniqueID(uid);
    }

    /**
     * Builds the JSON payload for a role event from the role Bundle and sends it under the given
     * event name. A null Bundle is logged and skipped, and any exception is printed and swallowed.
     */
    private void reportGameData(String gameDataType, Bundle gameDataBundle) {
        if (gameDataBundle == null) {
            Logger.w("reportGameData() jrtt ignore!"
                    + " roleInfo is NULL!");
            return;
        }

        try {
            /*
             * JRTT GameRole 数据上传
             */
            JSONObject uploadParam = new JSONObject();
            // A key absent from the Bundle gives null, and org.json's put with a null value leaves
            // that key out of the payload.
            uploadParam.put("gamerole_id", gameDataBundle.getString("roleId"));  // 游戏角色id，字符串类型
            uploadParam.put("gamerole_name", gameDataBundle.getString("roleName"));
            uploadParam.put("server_id", gameDataBundle.getString("serverId"));
            uploadParam.put("server_name", gameDataBundle.getString("serverName"));
            // The concatenation keeps the level as a string, but it turns a missing level into the
            // text "null" rather than dropping the key.
            uploadParam.put("level", "" + gameDataBundle.getString("roleLevel"));  // 游戏角色级别, 字符串类型

            Logger.printLog("ThirdDataReporter", "jrtt reportGameData() --> uploadParam:" + uploadParam.toString());

            AppLog.onEventV3(gameDataType, uploadParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the timer set up in init, with no isReportData check. period is sent as duration
     * and duration as gameDuration in a "duration" event.
     */
    public void reportGameDuration(int period, int duration, boolean inForeground) {
        Logger.i("jrtt game duration:" + period);
        try {
            JSONObject uploadParam = new JSONObject();
            uploadParam.put("duration", period);
            uploadParam.put("gameDuration", duration);
            uploadParam.put("inForeground", inForeground);
            AppLog.onEventV3("duration", uploadParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
