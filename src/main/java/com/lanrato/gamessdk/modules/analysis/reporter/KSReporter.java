/*
 * Forwards registration, payment, role, page lifecycle and launch callbacks to the TurboAgent
 * analytics library. init checks app_id, app_name and app_channel, then starts TurboAgent only for
 * an Application context; a failed check sets reporterType to 0. Only reportRegEvent consults
 * isReportData, so the payment, role, page and launch methods call TurboAgent whatever
 * reporterType holds. Role events are enabled by init, which sets isReportRoleInfo once the config
 * checks pass.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.Logger;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.HashMap;

/**
 * KS数据上报器
 */

public class KSReporter extends BaseDataReporter{
    /**
     * 3 marks this reporter as active. init drops it to 0 on missing config or a non-Application
     * context.
     */
    private int reporterType = 3;

    public KSReporter(Context context) {
        super(context);
    }

    @Override
    protected boolean isReportData() {
        return 3 == reporterType;
    }

    @Override
    public void init(Context applicationContext, HashMap extrasParams) {
        String appId = (String) extrasParams.get("app_id");
        String appName = (String) extrasParams.get("app_name");
        String appChannel = (String) extrasParams.get("app_channel");
        // Each missing value disables the reporter and returns before isReportRoleInfo is set.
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

        Logger.i("KSReporter init() --> appid:" + appId + ",appName:" + appName);

        // TurboAgent starts with debug output enabled. A non-Application context disables
        // reporting but does not return, so isReportRoleInfo is still set to true.
        if (applicationContext instanceof Application) {
            TurboAgent.init(
                    TurboConfig.TurboConfigBuilder.create(applicationContext)
                            .setAppId(appId)
                            .setAppName(appName)
                            .setEnableDebug(true)
                            .build()
            );
        } else {
            Logger.printErrorLog("ThirdDataReporter", "context is NOT Applicaiton! 忽略数据上报");
            reporterType = 0;
        }

        isReportRoleInfo = true;

    }

    @Override
    public void reportRegEvent(HashMap extraParams) {
        // A missing account_type throws NullPointerException on unboxing. regTypeStr is only
        // logged, because TurboAgent.onRegister takes no registration type.
        int accountType = (int) extraParams.get("account_type");
        Logger.printLog("ThirdDataReporter", "KSReporter reportRegEvent:" + accountType);
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegEvent ks ignore!,accountType:" + accountType);
            return;
        }

        String regTypeStr = "account";
        if (3 == accountType) {
            regTypeStr = "mobile";
        }

        Logger.d("KSReporter reportRegEvent --> regTypeStr:" + regTypeStr);

        TurboAgent.onRegister();
    }

    @Override
    public void reportPayEvent(HashMap extraParams) {
        super.reportPayEvent(extraParams);

        try {
            // money is 1 when the key is absent, and "12.8" truncates to 12. An unparsable string
            // throws into the catch, which reports a result of 0 with the error message instead of
            // sending a payment.
            int money = 1;

            if (extraParams.containsKey("money")) {
                String moneyStr = (String) extraParams.get("money");
                float moneyF = Float.parseFloat(moneyStr);
                money = (int) moneyF;
            } else {
                money = 1;
            }

            Logger.i("KSReporter reportPayEvent, ROI is config, money:" + money);
            float realPayMoneyByType = getReportMoneyByType(money);
            // Any adjusted value strictly between -1 and 1 truncates to 0, which means this
            // channel does not report. Results of -1 or lower are raised to 1.
            int reportMoney = (int) realPayMoneyByType;
            if (reportMoney == 0) {
                Logger.printErrorLog("ThirdDataReporter", "该渠道不上报充值数据！渠道：" + this.getClass().getSimpleName());
                return;
            }
            if (reportMoney < 1) {
                reportMoney = 1;
            }

            Logger.i("KSReporter reportPayEvent, final money:" + reportMoney);

            TurboAgent.onPay(reportMoney);

            /* 上报支付结果 */
            reportPayResult(extraParams, reportMoney, null);
        } catch (Exception e) {
            e.printStackTrace();
            /* 支付异常 */
            reportPayResult(extraParams, 0.0F, e.getMessage());
        }

    }

    @Override
    public void reportRoleCreateEvent(HashMap extraParams) {
        Logger.i("KSReporter reportRoleCreateEvent()");

        // Role methods check only isReportRoleInfo, not isReportData.
        if (!isReportRoleInfo) {
            return;
        }

        Bundle creatRoleBundle = null;
        if (extraParams.containsKey("role_info")) {
            creatRoleBundle = (Bundle) extraParams.get("role_info");
        }

        // Without role_info, the role name is reported as an empty string.
        String roleName = "";
        if (creatRoleBundle != null) {
            roleName = creatRoleBundle.getString("roleName", "");
        }

        TurboAgent.onGameCreateRole(roleName);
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

        // The parsed level is only logged. A non-numeric value leaves it at 0.
        int roleLevel = 0;
        try {
            String roleLevelStr = roleBundle.getString("roleLevel", "0");
            roleLevel = Integer.parseInt(roleLevelStr);
        } catch (Exception e) {

        }

        Logger.i("KSReporter reportRoleUpdateEvent()，level:" + roleLevel);

        // 逻辑等级固定传3
        TurboAgent.onGameUpgradeRole(3);
    }

    @Override
    public void reportCustomEvent(HashMap extraParams) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page events need an Activity; with any other context, only the base-class handling runs.
        if (context instanceof Activity) {
            Logger.i("KSReporter onResume()");
            TurboAgent.onPageResume((Activity) context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (context instanceof Activity) {
            Logger.i("KSReporter onPause()");
            TurboAgent.onPagePause((Activity) context);
        }
    }

    @Override
    public void onLaunchApp() {
        // Launch is reported regardless of reporterType.
        super.onLaunchApp();

        Logger.i("KSReporter onLaunchApp()");
        TurboAgent.onAppActive();
    }

}
