/*
 * Chooses one third-party ad reporter from the ad config and relays the game's lifecycle, account,
 * role and payment events to it, posting most of them again through SQEventManager with the device
 * ids attached. init(Application) has to run first: it reads the config into reporterType and the
 * app fields, and creates the reporter for types 2, 4, 5 and 6. init(Activity) reuses that
 * reporterType to create types 1 and 3. Both paths end in realInit, which hands the app fields to
 * the reporter and hooks its pay callbacks. While no reporter exists, every forwarding method
 * sends and posts nothing, so type 0 or an unknown type turns reporting off.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.analysis.reporter.BaiduReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.BaseDataReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.GDTReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.JRTTReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.KSReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.PDDReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.UCGISMReporter;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.GameDurationTimer;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;
import java.util.Properties;

/**
 * <p>
 * 类说明：第三方广告平台数据上报管理类 </p>
 */
public class ThirdDataReportManager {
    // 日志标签
    public final static String TAG = "ThirdDataReporter";

    // 上报类
    private BaseDataReporter reporter;
    // 单例
    private static ThirdDataReportManager instance;

    // 渠道类型
    private int reporterType = 0;
    // app id
    private int appId = -1;
    private String appName = "";
    private String appKey = "";
    // app 渠道
    private String referer = "";
    // app 第三方渠道广告传递参数
    private String refererUid = "";


    // 上下文
    private Context context;


    /**
     * The instance is created lazily on the first call, and only that call's context is kept;
     * later calls ignore their argument, so use setContext to replace it.
     */
    public static ThirdDataReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdDataReportManager(context);
        }
        return instance;
    }

    private ThirdDataReportManager(Context context) {
        setContext(context);
    }

    /**
     * Also pushes the new context into a reporter that already exists, so both stay on the same
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
        if(this.reporter != null) {
            this.reporter.setContext(context);
        }
    }


    /**
     * 解析广告配置信息
     */
    private void parseDataReportConfig() {
        // The referer is read before the config; if it is empty the method returns with
        // reporterType still 0, and neither init path will create a reporter.
        referer = UserInformation.getInstance().getData_referer();
        refererUid = UserInformation.getInstance().getData_referer_param();

        if (TextUtils.isEmpty(referer)) {
            Logger.printErrorLog(TAG, "parseDataReportConfig(), referer为空，忽略数据上报");
            return;
        }

        try {
            Properties properties = UserInformation.getInstance().getAdConfigProperties();
            if(properties == null){
                return ;
            }
            // The SDK_IS_JRTT value picks the reporter: 1 to 6 map to concrete reporters and
            // anything else creates none. A non-numeric value throws here and is reset to 0 below.
            reporterType = Integer.parseInt(properties.getProperty("SDK_IS_JRTT", "0"));

            // 头条参数解析
            String data_jrtt_appid = properties.getProperty("SDK_JRTT_APPID", "");
            appName = properties.getProperty("SDK_JRTT_APPNAME", "");
            appKey = properties.getProperty("SDK_JRTT_APPKEY", "");
            // appId is set only for a non-empty, all-digit value and otherwise stays -1; a digit
            // string too large for an int, e.g. "99999999999", throws and resets reporterType to
            // 0.
            if (!TextUtils.isEmpty(data_jrtt_appid) && TextUtils.isDigitsOnly(data_jrtt_appid)) {
                appId = Integer.parseInt(data_jrtt_appid);
            }
            Logger.printLog(TAG, "第三方数据上报，reporterType：" + reporterType + " ,"
                    + "appId：" + appId + "," + "appName:" + appName + ",referer:" + referer + "，appKey：" + appKey);
        }catch (Exception e){
            // Any failure while parsing turns reporting off rather than leaving a half-read type.
            reporterType = 0;
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public void init(Activity application) {

        Logger.printLog(TAG, "init reporterType jrtt");

        // A null activity returns before the type check, so no reporter is created or re-pointed.
        if(application == null){
            return ;
        }

        // Type 1 builds its reporter on the activity itself, while type 3 below uses the
        // application context.
        if(reporterType == 1) {
            if (reporter == null) {
                reporter = new JRTTReporter(application);
            }

            realInit(application);


            // Turns on the duration timer and registers a listener with a quantum of 5; each
            // callback posts the current and total durations and the foreground flag as strings.
            GameDurationTimer.enable(true);
            //每满一个量化值时间时计数一次
            GameDurationTimer.addTimer(new GameDurationTimer(5, new GameDurationTimer.OnGameDurationListener() {
                @Override
                public void onGameDuration(int duration, int gameDuration, boolean inForeground) {
                    Logger.i("37 -> duration:" + duration + ", gameDuration:" + gameDuration);
                    HashMap extInfo = new HashMap();
                    extInfo.put("duration",""+duration);
                    extInfo.put("gameDuration",""+gameDuration);
                    extInfo.put("inForeground",""+inForeground);
                    SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_GAME_DURATION,extInfo);
                }
            }));

        }else if(reporterType == 3){
            Logger.printLog(TAG, "init reporterType: ks");
            if (reporter == null) {
                reporter = new KSReporter(application.getApplicationContext());
            }

            realInit(application.getApplicationContext());
        }
        // Runs for any type, including reporters created earlier by init(Application), so the
        // reporter ends up holding this activity as its context.
        if(reporter != null) {
            reporter.setContext(application);
        }

    }

    /**
     * 应用创建时初始化
     */
    public void init(Application application) {

        Logger.printLog(TAG, "start init third reporter!");

        // Start time for the cost log below, which covers both config parsing and reporter setup.
        long st = System.currentTimeMillis();
        // 解析配置
        parseDataReportConfig();

        // Only types 2, 5, 6 and 4 are created here; types 1 and 3 need an activity and are
        // created in init(Activity).
        if(reporterType == 2){
            Logger.printLog(TAG, "init reporterType: uc");
            if (reporter == null) {
                reporter = new UCGISMReporter(application);
            }
            realInit(application);
        }else if (reporterType == 5) {
            Logger.printLog(TAG, "init reporterType: pdd");
            if (reporter == null) {
                reporter = new PDDReporter(application);
            }
            realInit(application);
        }else if(reporterType == 6){
            Logger.printLog(TAG, "init reporterType: GDT");
            if (reporter == null) {
                reporter = new GDTReporter(application);
            }
            realInit(application);
        }else if (reporterType == 4) {
            Logger.printLog(TAG, "init reporterType: BAIDU");
            if (reporter == null) {
                reporter = new BaiduReporter(application);
            }
            realInit(application);
        }

        long ed = System.currentTimeMillis();
        Logger.printLog(TAG, "init third reporter cost：" + (ed - st));


    }

    /**
     * kpi接入
     */
    private void realInit(Context context) {

        // Without a reporter, no init event is posted and no pay listener is registered.
        if(reporter == null){
            return;
        }
        //埋入统计
        try {

            // Each value is concatenated with "", so a null field becomes the text "null" rather
            // than a missing entry.
            HashMap extInfo = new HashMap();
            extInfo.put("reporter_type", "" + reporterType);
            extInfo.put("app_id", "" + appId);
            extInfo.put("app_name", "" + appName);
            extInfo.put("app_key", "" + appKey);
            extInfo.put("app_channel", "" + referer);
            extInfo.put("andid",""+ UserInformation.getInstance().getData_ueandroidid());
            extInfo.put("oaid",""+UserInformation.getInstance().getData_oaid());

            // The reporter receives this map first, and the same map is then posted as the init
            // event.
            reporter.init(context, extInfo);

            //埋入统计
            try {
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_INIT,extInfo);
            }catch (Exception e2){
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //支付观察
        reporter.setReportListener(new BaseDataReporter.OnReportListener() {
            @Override
            public void reportPaySuccess(HashMap extInfo) {

                // Device ids are added raw, not as strings as in realInit; a null map skips this
                // step and is posted as null.
                if(extInfo != null){
                    extInfo.put("andid",UserInformation.getInstance().getData_ueandroidid());
                    extInfo.put("oaid",UserInformation.getInstance().getData_oaid());
                }

                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_PAY_SUCCESS,extInfo);
            }

            @Override
            public void reportPayFail(HashMap extInfo) {

                //埋入统计
                if(extInfo != null){
                    extInfo.put("andid",UserInformation.getInstance().getData_ueandroidid());
                    extInfo.put("oaid",UserInformation.getInstance().getData_oaid());

                }

                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_PAY_FAIL,extInfo);
            }
        });
    }

    /**
     * 同意隐私协议
     */
    public void agreePrivacy() {
        if (reporter != null) {
            reporter.agreePrivacy();
        }
    }


    /**
     * Activity的onResume方法中调用。
     */
    public void onResume() {

        // The resume event is posted only when a reporter exists, after the reporter's own
        // onResume.
        if (reporter != null) {
            reporter.onResume();

            // 埋下统计
            try {
                HashMap extInfo = new HashMap();
                extInfo.put("andid",""+UserInformation.getInstance().getData_ueandroidid());
                extInfo.put("oaid",""+UserInformation.getInstance().getData_oaid());
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_ON_RESUME,extInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Activity的onPause方法中调用此方法。
     */
    public void onPause() {

        if (reporter != null) {
            reporter.onPause();
        }
    }

    /**
     * 设置角色id，每次登录或切换角色后调用。
     */
    public void setUniqueUid(String uid) {
        // The uid goes to the reporter, then into an event map; a null uid is stored as a null
        // value.
        if (reporter != null) {
            reporter.setUniqueUid(uid);

            // 埋入统计
            try {
                HashMap<String, String> extInfo = new HashMap<String, String>();
                extInfo.put("unique_uid", uid);
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_UNI_UID,extInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置OAID
     */
    public void setOAID(String oaid) {
        if (reporter != null) {
            reporter.setOAID(oaid);
        }
    }


    /**
     * 处理权限
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (reporter != null) {
            reporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 注册上报
     * @param accountType 帐号类型
     */
    public void reportRegister(int accountType) {
        Logger.printLog(TAG, "reportRegister:" + accountType);
        if (reporter != null) {
            try {
                // account_type is stored as an Integer, and the same map is sent to the reporter
                // and then posted.
                HashMap extInfo = new HashMap();
                extInfo.put("account_type", accountType);
                reporter.reportRegEvent(extInfo);

                // 埋入统计
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_REG,extInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 游戏角色信息上报
     */
    public void reportGameData(int dataType,Bundle roleInfo) {

        if (reporter != null) {
            try {
                HashMap extInfo = new HashMap();
                extInfo.put("data_type", dataType);
                extInfo.put("role_info", roleInfo);

                // 1002 goes to the reporter and the create-role event, 1004 goes to the reporter
                // only, 1003 is posted only as the enter-game event, and any other code does
                // nothing.
                if(dataType == 1002){
                    // 创建角色
                    reporter.reportRoleCreateEvent(extInfo);

                    // 埋入统计
                    SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_CREATE_ROLE,extInfo);

                }else if(dataType == 1004){
                    // 角色更新
                    reporter.reportRoleUpdateEvent(extInfo);

                }else if(dataType == 1003){
                    // 埋入统计
                    SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_ENTER_GAME,extInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 支付上报
     */
    public boolean reportPurchase(boolean isLocalDebug,String money) {

        if (reporter != null) {
            try {

                HashMap extInfo = new HashMap();
                extInfo.put("money",money);
                // Any exception while building or reporting, including a missing current user, is
                // caught and the method returns false.
                extInfo.put("login_account",UserInformation.getInstance().getmUser().getLogin_account());
                extInfo.put("pay_debug_flag",isLocalDebug ? 1 : 0);
                // roi_state is added only when the value is non-empty.
                if(!TextUtils.isEmpty(InitConfigManager.getInstance().getRoiState()))
                {
                    extInfo.put("roi_state",InitConfigManager.getInstance().getRoiState());
                }

                // The device ids are added after the reporter call, so only the posted pay-start
                // event carries them.
                reporter.reportPayEvent(extInfo);
                // 本地kpi
                extInfo.put("andid",UserInformation.getInstance().getData_ueandroidid());
                extInfo.put("oaid",UserInformation.getInstance().getData_oaid());
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_PAY_START,extInfo);

                // True means a reporter existed and both the report and the post finished without
                // an exception.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * 非调试模式的支付上报
     */
    public boolean reportPurchase(String money) {

        // Same as reportPurchase(false, money), so pay_debug_flag is 0.
        return  reportPurchase(false,money);
    }


    /**
     * 启动上报
     */
    public void reportLaunch(){
        if(reporter != null){
            try{
                // The launch event is posted only if the reporter's onLaunchApp returns without
                // throwing.
                reporter.onLaunchApp();

                // 埋入统计
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_LAUNCH);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 游戏退出销毁埋点
     */
    public void reportExit() {
        if(reporter != null){
            try{
                reporter.onExitApp();

                // The Android id goes under the key "aid" here, not "andid" as in the other
                // events.
                HashMap<String,String> extInfo = new HashMap<>();
                extInfo.put("aid", UserInformation.getInstance().getData_ueandroidid());
                extInfo.put("oaid",UserInformation.getInstance().getData_oaid());

                // 全埋点
                SQEventManager.postEvent(SQEventManager.REPORTER_EVENT_EXIT,extInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
