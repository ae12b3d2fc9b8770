/*
 * Holds the state and amount rules shared by the ad-data reporters. The constructor reads the ROI
 * mode from game.cfg and seeds the first-day record. reportPayEvent may replace that mode with an
 * online value, and subclasses call it before getReportMoneyByType so the newest mode is used.
 * getReportMoneyByType decides from install age, amount and mode how many yuan to report,
 * returning 0 to skip, and each of its skip cases also sends the reason to the optional listener
 * through reportPayResult. Event and lifecycle methods are empty here, so subclasses override only
 * what their SDK supports.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public abstract class BaseDataReporter implements IDataReporter{



    public static final String TAG = "ThirdDataReporter";
    public Context context;
    /**
     * Modes: "0" or empty keeps the amount, "-1" skips, "-2" reports only on the first day, "-3"
     * halves or skips above 648, "1"/"2"/"3" keep the amount, and any other number strictly
     * between 0 and 1 is a ratio.
     */
    protected String roiReportInnerFlag = "0";// roi上报模式，默认"0"按原金额上报
    /**
     * Defaults to false; reporters that check it send no role events while it stays false.
     */
    protected boolean isReportRoleInfo = false;
    /**
     * Starts empty and is filled by setUniqueUid; reportPayResult copies it into every result map
     * as uid.
     */
    protected String userId = "";//用户唯一标识

    public BaseDataReporter(Context context) {
        setContext(context);
        try {
            // Any exception here is caught and leaves the mode at its default "0".
            roiReportInnerFlag = SDKUtil.readPropertites(context, CONFIG_GAME_NAME).getProperty(CONFIG_KEY_SDK_CONFIG_ROI, "0");
            // Called for its side effect: on the very first run it stores today's date under
            // key_user_first_day, which later defines the first day for mode "-2".
            isFirstDay(context,"key_reporter");
            Logger.printLog(TAG, "当前充值数据上报状态：" + roiReportInnerFlag);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUniqueUid(String uniqueID) {
        this.userId = uniqueID;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void reportPayEvent(HashMap map) {
        String roiOLState = roiReportInnerFlag;
        // An online mode in the map replaces the instance's mode and stays in effect for later
        // payments until another online value arrives; it must be a String because of the cast.
        if(map.containsKey(KEY_ROI_STATE_OL_CONFIG)){
            roiOLState = (String) map.get(KEY_ROI_STATE_OL_CONFIG);
            Logger.printLog(TAG, "get roiConfig from online:" + roiOLState + ", roiConfig from package：" + roiReportInnerFlag);
            roiReportInnerFlag = roiOLState;
        }else{
            Logger.printWarningLog(TAG, "NOT online roiConfig, local roiConfig used：" + roiReportInnerFlag);
        }
    }

    /**
     * 根据配置计算需要上报的充值金额，返回0表示不上报
     */
    protected float getReportMoneyByType(float money){
        Logger.printLog(TAG, "getReportMoneyByType：" + roiReportInnerFlag);
        // tempMoneyStr carries the result, and the method ends by parsing it back, so each branch
        // that changes the amount rewrites it.
        String tempMoneyStr = money + "";
        String[] tempReportTypeList = { STATE_REPORT_GDT, STATE_REPORT_KS, STATE_REPORT_JRTT};//按原金额上报的配置类型

        // first_launch_time is kept in seconds; if absent, the current time is stored, so that
        // moment counts as day 0.
        String launchTimeStr = ApplicationPrefUtils.getString(context, "first_launch_time", "");
        if (TextUtils.isEmpty(launchTimeStr)) {
            launchTimeStr = System.currentTimeMillis() / 1000 + "";
            ApplicationPrefUtils.setString(context, "first_launch_time", launchTimeStr);
        }
        int day = BaseDataReporter.daysBetween(new Date(Long.parseLong(launchTimeStr) * 1000), new Date(System.currentTimeMillis()));
        Logger.printLog(TAG, "距离当前用户激活天数："+day);
        // Whole days are truncated: 14 days 23 hours gives 14 and is still reported, and from 15
        // full days on nothing is reported.
        if (day > 14) {
            Logger.printErrorLog(TAG, "当前用户激活天数已超14天，不再上报充值数据");
            reportPayResult(null,money,"当前用户激活天数已超14天，不再上报充值数据，roiReportInnerFlag="+roiReportInnerFlag+",day="+day);
            return 0;
        }

        // Checked before the mode, so even mode "0" skips amounts under 6 yuan, such as 5.99.
        if (money < 6) {//金额小于6元不上报
            Logger.printErrorLog(TAG, "充值金额小于6元，不上报");
            reportPayResult(null,money,"充值金额小于6元，不上报");
            return 0;
        }

        if ("0".equals(roiReportInnerFlag) || TextUtils.isEmpty(roiReportInnerFlag)) {
            // 按原金额上报
		} else {

            if ("-1".equals(roiReportInnerFlag)) {// 不上报充值
                reportPayResult(null,money,"未配置充值上报，roiReportInnerFlag="+roiReportInnerFlag);
                return 0;
            }else if(Arrays.asList(tempReportTypeList).contains(roiReportInnerFlag)){
                // Modes "1", "2" and "3" keep the amount unchanged.
                tempMoneyStr = money + "";
            }else if ("-2".equals(roiReportInnerFlag)) {// 首日充值上报
                // True only if today's date matches the stored first-day record, so a payment on
                // any later calendar day is skipped.
                if (isFirstDay(context,"key_reporter")) {
                    Logger.printLog(TAG, "符合首日上报");
                    tempMoneyStr = money + "";
                } else {
                    Logger.printWarningLog(TAG, "不符合首日上报,忽略");
                    reportPayResult(null,money,"不符合首日上报,忽略，roiReportInnerFlag="+roiReportInnerFlag);
                    return 0;
                }
            }else if ("-3".equals(roiReportInnerFlag)) {// 触发648+规则不上报，未触发上报充值金额的50%
                // Examples: 100 yuan reports 50.0, exactly 648 is halved to 324.0, and 700 is
                // skipped.
                if(money>648){
                    Logger.printErrorLog(TAG, "触发648+规则，不上报，money:"+money);
                    reportPayResult(null,money,"触发648+规则，不上报，roiReportInnerFlag="+roiReportInnerFlag);
                    return 0;
                }else{
                    tempMoneyStr = (money * 0.5f)+"";
                }
            } else {
                // 按比例折算，比例不在(0,1)之间时按原金额上报
                try {
                    // Examples: mode "0.3" turns 100 yuan into 30.0, while "5" or "-7" keep 100;
                    // text such as "abc" sends an error to the listener and still returns the
                    // original amount.
                    float tempMoney = Float.parseFloat(roiReportInnerFlag);
                    if (tempMoney <= 0) {
                    } else if (tempMoney >= 1) {
                    } else {
                        money = money * tempMoney;
                        tempMoneyStr = money + "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportPayResult(null,money,"getReportMoneyByType error! " + e.getMessage());
                }
            }
        }
        return Float.parseFloat(tempMoneyStr);

    }

    /**
     * The first call stores eventId_yyyy-MM-dd and returns true; afterwards it returns true only
     * when today's eventId_date is contained in the stored value. So the next day, or a different
     * eventId on the same day, gives false.
     */
    public static boolean isFirstDay(Context ctx, String eventId) {
        boolean result = false;
        String oldDefine = ApplicationPrefUtils.getString(ctx, "key_user_first_day", "");
        // 定义事件ID + 日期方式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String suffix = eventId + "_" + format.format(new Date());
        if (TextUtils.isEmpty(oldDefine)) {
            result = true;
            ApplicationPrefUtils.setString(ctx, "key_user_first_day", suffix);
        } else if (oldDefine.contains(suffix)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public static int daysBetween(Date smdate, Date bdate) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(smdate);
            long time1 = cal.getTimeInMillis();
            cal.setTime(bdate);
            long time2 = cal.getTimeInMillis();
            // The millisecond difference is divided as a long and truncated toward zero, so a
            // later smdate gives a zero or negative count.
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            // A count outside int range makes parseInt throw, which is caught and yields 0.
            return Integer.parseInt(String.valueOf(between_days));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected OnReportListener reportListener;// 事件上报结果回调监听

    /**
     * Writes channel, uid and finalMoney into the caller's map, or into a new one when it is null,
     * so the pay params come back to the listener with these extra keys. An empty or null errInfo
     * means success.
     */
    protected void reportPayResult(HashMap map,float iMoney,String errInfo){
        if(this.reportListener==null){
            return;
        }

        if(map==null){
            map = new HashMap();
        }
        map.put("channel",this.getClass().getSimpleName());
        map.put("uid",this.userId);
        map.put("finalMoney",iMoney);
        if(TextUtils.isEmpty(errInfo)){
            this.reportListener.reportPaySuccess(map);
        }else{
            map.put("errInfo",errInfo);
            this.reportListener.reportPayFail(map);
        }
    }

    @Override
    public void setReportListener(OnReportListener listener) {
        this.reportListener = listener;
    }


    // 充值上报结果监听
    public interface OnReportListener{
        public void reportPaySuccess(HashMap event);
        public void reportPayFail(HashMap event);

    }

    public void onResume() {

    }

    public void onPause(){

    }

    public void onExitApp() {

    }

    public void onLaunchApp(){

    }

    @Override
    public void reportEnterGameEvent(HashMap map) {

    }

    @Override
    public void reportCustomEvent(HashMap map) {

    }

    @Override
    public void reportRoleCreateEvent(HashMap map) {

    }

    @Override
    public void reportRoleUpdateEvent(HashMap map) {

    }

    @Override
    public void agreePrivacy() {

    }

    @Override
    public void setOAID(String oaid){

    }

    /**
     * BaiduReporter and GDTReporter override this to compare their reporterType.
     */
    protected boolean isReportData(){
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
