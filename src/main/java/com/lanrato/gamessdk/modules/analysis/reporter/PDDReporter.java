/*
 * Forwards registration and payment callbacks to the PAP action library, while the role and custom
 * hooks do nothing. init requires app_id, app_key and an Application context; otherwise
 * reporterType becomes 0. Registration is skipped while disabled. Payment reporting has no such
 * check and converts the adjusted amount to fen before sending it.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.Logger;
import com.xunmeng.pap.action.PAPAction;
import com.xunmeng.pap.action.PAPActionHelper;

import java.util.HashMap;

/**
 * PDD数据上报器
 */

public class PDDReporter extends BaseDataReporter{

    /**
     * 5 means active, and init sets 0 on any failed check.
     */
    private int reporterType = 5;

    public PDDReporter(Context context) {
        super(context);
    }

    @Override
    protected boolean isReportData() {
        return 5 == reporterType;
    }

    @Override
    public void init(Context applicationContext, HashMap extrasParams) {
        String appId = (String) extrasParams.get("app_id");
        String appKey = (String) extrasParams.get("app_key");

        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog("ThirdDataReporter", "appId 为空，忽略数据上报");
            reporterType = 0;
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.printErrorLog("ThirdDataReporter", "appKey 为空，忽略数据上报");
            reporterType = 0;
            return;
        }

        Logger.i("PDDReporter init() --> appid:" + appId + ",appKey:" + appKey);

        if (applicationContext instanceof Application) {
            PAPAction.init(applicationContext, appId, appKey, true);
        } else {
            Logger.printErrorLog("ThirdDataReporter", "context is NOT Applicaiton! 忽略数据上报");
            reporterType = 0;
        }

    }

    @Override
    public void reportRegEvent(HashMap extraParams) {
        int accountType = (int) extraParams.get("account_type");
        Logger.printLog("ThirdDataReporter", "PDDReporter reportRegEvent:" + accountType);
        // A missing account_type throws NullPointerException on unboxing, and type 0 is skipped.
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegEvent pdd ignore!,accountType:" + accountType);
            return;
        }

        int regType = 3; // 注册方式：手机账号传4，其它传3

        if (3 == accountType) {
            regType = 4;
        }

        Logger.d("PDDReporter reportRegEvent --> regType:" + regType);

        // Exceptions from the library are logged and swallowed here, so they do not reach the
        // caller.
        try {
            PAPActionHelper.onEventRegister(regType, true);
        } catch (Exception e) {
            Logger.e("pdd report reg event exception!");
        }
    }

    @Override
    public void reportPayEvent(HashMap extraParams) {
        super.reportPayEvent(extraParams);

        try {
            // money is 1 when the key is absent, and "9.9" truncates to 9. A parse failure goes to
            // the catch and reports 0 with the error message.
            int money = 1;

            if (extraParams.containsKey("money")) {
                String moneyStr = (String) extraParams.get("money");
                float moneyF = Float.parseFloat(moneyStr);
                money = (int) moneyF;
            } else {
                money = 1;
            }

            Logger.i("PDDReporter reportPayEvent, ROI is config, money:" + money);
            float realPayMoneyByType = getReportMoneyByType(money);
            // For example, an adjusted 6.0 becomes 600. There is no minimum clamp: anything below
            // 0.01 truncates to 0 and is skipped.
            int reportMoney = (int) (realPayMoneyByType * 100); // 金额单位为分
            Logger.i("PDDReporter reportPayEvent, money:" + reportMoney);

            if (reportMoney == 0) {
                Logger.printErrorLog("ThirdDataReporter", "该渠道不上报充值数据！渠道：" + this.getClass().getSimpleName());
                return;
            }

            // reportPayResult receives the fen value, not the unit amount.
            PAPActionHelper.onEventOrderWay(2, reportMoney, true);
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

    }

    @Override
    public void reportRoleUpdateEvent(HashMap extraParams) {

    }

    @Override
    public void reportCustomEvent(HashMap extraParams) {

    }

}
