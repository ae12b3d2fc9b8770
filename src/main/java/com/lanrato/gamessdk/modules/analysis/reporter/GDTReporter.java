/*
 * Forwards activation, registration, order and payment events to the GDTAction SDK, using the
 * amount rules of BaseDataReporter. init requires an app id, a key and an Application context;
 * otherwise reporterType becomes REPORTER_NONE and the reports that check isReportData stop. Each
 * onResume sends START_APP. Each payment first sends an ADD_TO_CART action keyed by the device id,
 * even when the amount is later skipped, then sends PURCHASE in fen, which may be scaled for one
 * referer id. Role and custom events send nothing.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.DeviceInfoUitls;
import com.gamesdk.baselibs.utils.Logger;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONObject;

public class GDTReporter extends BaseDataReporter{

    private int reporterType = REPORTER_GDT;
    /**
     * Set in init before the id and key checks, so it is kept even if reporting is then disabled;
     * reportPayEvent compares it with REFERER_UID_TEST.
     */
    private String refererUid = "";
    private final String REFERER_UID_TEST = "30638146";

    public GDTReporter(Context context) {
        super(context);
    }

    @Override
    protected boolean isReportData() {
        return (REPORTER_GDT == reporterType);
    }

    @Override
    public void init(Context context, HashMap config) {
        String appId = (String) config.get(IDataReporter.KEY_APP_ID);
        String key = (String) config.get(IDataReporter.KEY_APP_KEY);
        if (config.containsKey(IDataReporter.KEY_APP_CHANNEL_UID)) {
            refererUid = (String) config.get(IDataReporter.KEY_APP_CHANNEL_UID);
            Logger.printErrorLog(TAG, "refererUid :" + refererUid);
        }

        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog(TAG, "appId 为空，忽略数据上报");
            reporterType = REPORTER_NONE;
            return;
        }
        if (TextUtils.isEmpty(key)) {
            Logger.printErrorLog(TAG, "appKey 为空，忽略数据上报");
            reporterType = REPORTER_NONE;
            return;
        }
        Logger.i("GDTReporter init() --> appid:" + appId);

        // GDTAction.init only receives an Application context; any other context disables
        // reporting.
        if (context instanceof Application) {
            GDTAction.init(context, appId, key);
        } else {
            Logger.printErrorLog(TAG, "context is NOT Applicaiton! 忽略数据上报");
            reporterType = REPORTER_NONE;
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends START_APP on every resume, not only the first, as long as init succeeded.
        this.reportAppStart();
    }

    /**
     * 用户激活
     */
    private void reportAppStart() {
        Logger.printLog(TAG, "reportAppStart CALL，init:" + this.isReportData());
        if (!isReportData()) {
            return;
        }

        try {
            GDTAction.logAction("START_APP");
            Logger.printLog(TAG, "GDT reportAppStart SEND");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户注册（广点通行为：REGISTER）
     */
    public void reportRegEvent(HashMap map) {
        // The map must hold an Integer under KEY_ACCOUNT_TYPE. The type only filters out
        // REG_ACCOUNT_TYPE_UNKNOWN, because every other type sends the same REGISTER action.
        int accountType = (int) map.get(KEY_ACCOUNT_TYPE);
        Logger.printLog(TAG, "GDTReporter reportRegEvent:" + accountType);
        if (!isReportData() || accountType == REG_ACCOUNT_TYPE_UNKNOWN) {
            Logger.printErrorLog(TAG, "reportRegEvent gdt ignore!,accountType:" + accountType);
            return;
        }

        Logger.i("GDTReporter reportRegEvent --> regType:" + accountType);

        try{
            //register true - success
            ActionUtils.onRegister("REGISTER", true);
        }catch (Exception e){
        	Logger.e("gdt report reg event exception!");
        }

    }

    @Override
    public void setUniqueUid(String uniqueUid) {
        super.setUniqueUid(uniqueUid);
        // userId is stored by the superclass even when reporting is off; only the SDK call is
        // skipped.
        if (!isReportData()) {
            return;
        }

        GDTAction.setUserUniqueId(uniqueUid);
    }

    /**
     * 充值付款成功（广点通行为：PURCHASE）
     */
    @Override
    public void reportPayEvent(HashMap map) {
        // 更新线上ROI配置
        super.reportPayEvent(map);
        if (!isReportData()) {
            return;
        }

        // Sent before the amount checks, so an order action goes out even for payments that
        // getReportMoneyByType later skips.
        reportGDTPayNumData();
        int iMoney;
        float floatMoney;
        try {
            // 默认为1元
            floatMoney = 1;
            if(map.containsKey(IDataReporter.KEY_MONEY)){
                floatMoney = Float.parseFloat((String)map.get(IDataReporter.KEY_MONEY));
            }
            // The yuan amount is truncated before the rules run, so "6.9" becomes 6; KEY_MONEY
            // must be a String, since it is cast before parsing.
            iMoney = (int) floatMoney;

            // 账单实际金额 :单位是分
            iMoney = (int) (this.getReportMoneyByType(iMoney)*100);
            if(this.REFERER_UID_TEST.equals(refererUid)){// 部分单独修正处理
                // Scales only amounts of 200 yuan or more: 20000 fen becomes 30000, while 19900
                // stays.
                if(iMoney>=20000){
                    iMoney = (int) (iMoney*1.5);
                    Logger.w("GDTReporter reportPayEvent, * 1.5 refererUid is :" + refererUid);
                }
            }

            Logger.i("GDTReporter reportPayEvent, report money:" + iMoney);
            // Zero means the base rules skipped this payment and already reported why; the scaling
            // above cannot turn zero into a nonzero amount.
            if(iMoney==0){
                Logger.printErrorLog(TAG, "该渠道不上报充值数据！渠道："+this.getClass().getSimpleName());
                return;
            }

            // Sends the fen amount as a single CNY item, then reports success to the listener with
            // that fen value, including any 1.5 scaling.
            ActionUtils.onPurchase("充值", "充值金额", "", 1, "", "CNY", iMoney, true);
            this.reportPayResult(map,iMoney,null);

        } catch (Exception e) {
            // A parse or SDK failure is reported to the listener with amount 0.
            e.printStackTrace();
            this.reportPayResult(map,0,e.getMessage());
        }
    }

    /**
     * 下单行为上报（广点通行为：ADD_TO_CART）
     */
    public void reportGDTPayNumData() {
        Logger.printLog(TAG, "reportGDTPayNumData:" + isReportData());
        try {
            // Without a context the device id cannot be read, so the order action is skipped.
            if (context == null) {
                Logger.printErrorLog(TAG, "reportGDTPayData:" + isReportData());
                return;
            }

            JSONObject extraObj = new JSONObject();
            String outActionId = DeviceInfoUitls.getUnionDeviceId(context);// 设备ID
            extraObj.put("outer_action_id", outActionId);

            GDTAction.logAction("ADD_TO_CART", extraObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入游戏
     */
    @Override
    public void reportEnterGameEvent(HashMap map) {
        // Delegates to the empty base method, so nothing is sent.
        super.reportEnterGameEvent(map);
    }

    /**
     * 角色创建，不上报
     */
    @Override
    public void reportRoleCreateEvent(HashMap map) {
    }

    /**
     * 等级达到，不上报
     */
    @Override
    public void reportRoleUpdateEvent(HashMap map) {
    }

    /**
     * 自定义事件，不上报
     */
    @Override
    public void reportCustomEvent(HashMap map) {
    }

}
