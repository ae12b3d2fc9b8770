/*
 * Forwards registration, payment, role, launch and exit callbacks to the GISM SDK. init checks
 * app_id, app_name and app_channel and starts GISM with debug logging for an Application context;
 * otherwise reporterType becomes 0. Only reportRegEvent checks isReportData. Role events depend on
 * the inherited isReportRoleInfo flag, which this class does not assign. Payments pass the
 * adjusted amount as a float, with no truncation or minimum.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.Logger;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;

import java.util.HashMap;

/**
 * UC GISM数据上报器
 */

public class UCGISMReporter extends BaseDataReporter {

    /**
     * 2 means active. init sets 0 on missing config or a non-Application context.
     */
    private int reporterType = 2;

    /**
     * 构造函数
     * @param context 上下文
     */
    public UCGISMReporter(Context context) {
        super(context);
    }

    @Override
    protected boolean isReportData() {
        return 2 == reporterType;
    }

    /**
     * 数据上报器初始化
     *
     * @param applicationContext 上下文
     * @param extrasParams 参数集
     */
    @Override
    public void init(final Context applicationContext, HashMap extrasParams) {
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

        Logger.i("UCGISMReporter init() --> appid:" + appId + ",appName:" + appName);

        if (applicationContext instanceof Application) {
            // Debug logging is switched on before GISM is initialised with the three config
            // values.
            com.gism.sdk.GismSDK.debug(); // 开启sdk调试日志

            com.gism.sdk.GismSDK.init(
                    GismConfig
                            .newBuilder((Application) applicationContext)
                            .appID(appId)
                            .appName(appName)
                            .appChannel(appChannel)
                            .build()
            );
        } else {
            Logger.printErrorLog("ThirdDataReporter", "context is NOT Applicaiton! 忽略数据上报");
            reporterType = 0;
        }
    }

    @Override
    public void reportRegEvent(HashMap extraParams) {
        // A missing account_type throws NullPointerException on unboxing. Type 3 registers as
        // mobile and any other non-zero type as account, and that string is sent as the
        // registration type.
        int accountType = (int)extraParams.get("account_type");
        Logger.printLog("ThirdDataReporter", "UCGISMReporter reportRegEvent:" + accountType);
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegister() ucgism ignore!,accountType:" + accountType);
            return;
        }

        String regTypeStr = "account";
        if (3 == accountType) {
            regTypeStr = "mobile";
        }

        Logger.d("UCGISMReporter reportRegEvent --> regTypeStr:" + regTypeStr);

        com.gism.sdk.GismSDK.onEvent(
                GismEventBuilder.onRegisterEvent()
                        .isRegisterSuccess(true) // 注册是否成功
                        .registerType(regTypeStr) // 注册方式
                        .build()
        );
    }

    @Override
    public void reportPayEvent(HashMap extraParams) {
        super.reportPayEvent(extraParams);

        // account is only logged. Both string casts and the parse sit in one try, so any failure
        // sets money to 1, while an absent money key leaves it 0; "30.9" becomes 30.
        String account = "";
        int money;
        try {
            float moneyF = 0.0f;

            if (extraParams.containsKey("money")) {
                String moneyStr = (String) extraParams.get("money");
                moneyF = Float.parseFloat(moneyStr);
            }
            if (extraParams.containsKey("login_account")) {
                account = (String) extraParams.get("login_account");
            }

            money = (int) moneyF;
        } catch (Exception e) {
            e.printStackTrace();
            // 金额解析失败时按1上报
            money = 1;
        }

        try {
            // The adjusted float is neither truncated nor clamped. Only an exact 0 is skipped, and
            // negative or fractional values are sent and echoed to reportPayResult as they are.
            float realPayMoneyByType = getReportMoneyByType(money);
            Logger.i("UCGISMReporter reportPayEvent, report money:" + realPayMoneyByType + ", account:" + account);

            if (realPayMoneyByType == 0) {
                Logger.printErrorLog("ThirdDataReporter", "该渠道不上报充值数据！渠道：" + this.getClass().getSimpleName());
                return;
            }

            // 支付上报
            com.gism.sdk.GismSDK.onEvent(
                    GismEventBuilder
                            .onPayEvent()
                            .contentNum(1)
                            .isPaySuccess(true)
                            .payAmount(realPayMoneyByType) // 支付金额
                            .build()
            );

            /* 上报支付结果 */
            reportPayResult(extraParams, realPayMoneyByType, null);
        } catch (Exception e) {
            e.printStackTrace();
            /* 支付异常 */
            reportPayResult(extraParams, 0.0F, e.getMessage());
        }
    }

    @Override
    public void reportRoleCreateEvent(HashMap extraParams) {
        Logger.i("UCGISMReporter reportRoleCreateEvent()");

        // The role event carries no role data, so role_info is not read.
        if (!isReportRoleInfo) {
            return;
        }

        com.gism.sdk.GismSDK.onEvent(
                GismEventBuilder.onRoleEVent()
                        .build()
        );
    }

    @Override
    public void reportRoleUpdateEvent(HashMap extraParams) {
        if (!isReportRoleInfo) {
            return;
        }

        Bundle roleBundle = null;
        if (extraParams.containsKey("role_info")) {
            roleBundle = (Bundle) extraParams.get("role_info");
        }
        
        if (roleBundle == null) {
            return;
        }
        
        // Integer.valueOf on a non-numeric level throws into the empty catch and leaves 0, while
        // "45" is reported as 45.
        int roleLevel = 0;
        try {
            String roleLevelStr = roleBundle.getString("roleLevel", "0");
            roleLevel = Integer.valueOf(roleLevelStr);
        } catch (Exception e) {

        }

        Logger.i("UCGISMReporter reportRoleUpdateEvent()，level:" + roleLevel);

        com.gism.sdk.GismSDK.onEvent(
                GismEventBuilder.onUpgradeEvent()
                        .level(roleLevel)
                        .build()
        );
    }

    @Override
    public void reportCustomEvent(HashMap extraParams) {

    }

    @Override
    public void onExitApp() {
        // The base-class handling runs before GISM is told the app is exiting, regardless of
        // reporterType.
        super.onExitApp();
        Logger.i("UCGISMReporter onExitApp()");
        com.gism.sdk.GismSDK.onExitApp();
    }

    @Override
    public void onLaunchApp() {
        // Launch is reported regardless of reporterType.
        super.onLaunchApp();
        Logger.i("UCGISMReporter onLaunchApp()");
        com.gism.sdk.GismSDK.onLaunchApp();

        // The OAID callback only logs the value it receives.
        com.gism.sdk.GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String s) {
                Logger.i("UCGISMReporter onOaidGet:" + s);
            }
        });
    }
    
}
