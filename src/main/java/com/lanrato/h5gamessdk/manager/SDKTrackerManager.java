/*
 * Reports the app's activation to the server at most once per init call. init creates a one-shot
 * flag, records first-launch status and first-launch time in preferences and UserInformation, and
 * then calls reportActiveData. On Android 10 and later the report waits for an asynchronous OAID
 * lookup; on earlier versions it sends the IMEI held by UserInformation straight away.
 * realReportActiveData adds device debug fields as a JSON string, signs the request values with
 * getApiSign, and posts to the FIRST_REPORT_V2 URL. SQEventManager events are emitted before the
 * request, on success and on failure.
 */
package com.lanrato.h5gamessdk.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.galrotor.base.permissions.PermissionsManager;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.deviceinfo.OnOaidListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * @Description: 统计数据管理类
 */
public class SDKTrackerManager {
    private static SDKTrackerManager instance;
    private Activity mActivity;
    private AtomicBoolean requestFlag;  //记录是否已经发起激活上报
    private SDKTrackerManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The Activity given on the first call is kept for preferences, permission checks and
     * requests; arguments passed on later calls are ignored.
     */
    public static SDKTrackerManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new SDKTrackerManager(activity);
        }
        return instance;
    }

    /**
     * 初始化首次启动配置，并上报激活数据
     */
    public void init() {
        // A fresh flag on each init lets a new init report again. It must exist before
        // reportActiveData runs, because that method calls compareAndSet on it.
        requestFlag = new AtomicBoolean();
        initFirstLaunchSetting();
        reportActiveData(1);
    }

    /**
     * 是否第一次启动时的配置，如果是第一次启动，则更新首次启动时的配置参数
     */
    private void initFirstLaunchSetting() {
        // The flag defaults to true when absent, so only a launch with no stored value counts as
        // the first.
        if (ApplicationPrefUtils.getBoolean(mActivity, "IsFirst", true)) {
            // 第一次打开
            UserInformation.getInstance().setData_is_first("1");
            ApplicationPrefUtils.setBoolean(mActivity, "IsFirst", false);
            // Stored in whole seconds (milliseconds divided by 1000) and written only on the first
            // launch.
            ApplicationPrefUtils.setString(mActivity, "first_launch_time", "" + (System.currentTimeMillis() / 1000L));
        } else {
            UserInformation.getInstance().setData_is_first("0");
        }
        // Read back from preferences on every launch, so later launches keep the first-launch
        // time; if nothing was ever stored it is an empty string.
        UserInformation.getInstance().setData_activation_time(ApplicationPrefUtils.getString(mActivity, "first_launch_time", ""));
    }


    /**
     * 请求激活事件
     * @param requestCount  请求次数
     */

    public void reportActiveData(final int requestCount) {
        // The prepare event is posted on every call, even when the count limit or the flag then
        // stops the report.
        Logger.i("请求上报激活数据:" + requestFlag);
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("requestCount", "" + requestCount);
        hashMap.put("requestFlag", "" + requestFlag);
        SQEventManager.postEvent(SQEventManager.EVENT_ACTIVE_PREPARE_START, hashMap);

        // Counts 1 to 3 pass this check; anything above 3 stops after the prepare event.
        if (requestCount > 3) {
            return;
        }
        // Only the first call after init flips the flag and continues. Nothing here sets it back,
        // so any later call, including a retry with a higher count, stops here.
        if (requestFlag.compareAndSet(false, true)) {
            // Q is API level 29. From there the report is sent from inside the OAID listener, so
            // it happens asynchronously and only if onSuccess is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {   //Android 10
                Logger.i("开始获取 OAID");
                DeviceInfo.getOAID(new OnOaidListener() {
                    @Override
                    public void onSuccess(String oaid) {
                        Logger.i("获取 OAID:" + oaid);
                        UserInformation.getInstance().setData_oaid(oaid);
                        JSONObject debugJsonobj = new JSONObject();
                        try{
                            // A non-empty OAID is marked SUCCESS. An empty one is marked ERROR
                            // with an empty result, and the report is still sent.
                            if(!TextUtils.isEmpty(oaid)){
                                debugJsonobj.put("result_type", "SUCCESS");
                                debugJsonobj.put("result", oaid);
                            }else{
                                debugJsonobj.put("result_type", "ERROR");
                                debugJsonobj.put("result", "");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        realReportActiveData(debugJsonobj);
                        // The OAID is passed on only after the report request has been started.
                        ThirdDataReportManager.getInstance(mActivity).setOAID(oaid);
                    }
                });
            } else {    //非 Android 10
                Logger.i("Android 10 - 没有 OAID");
                JSONObject debugJsonobj = new JSONObject();
                try{
                    // This path sets no result_type, so the start event carries an empty
                    // oaid_status and the IMEI appears under the oaid key.
                    debugJsonobj.put("result", UserInformation.getInstance().getData_imei());
                }catch(Exception e){
                    e.printStackTrace();
                }
                realReportActiveData(debugJsonobj);
            }
        }
    }



    /**
     * 真正的上报激活数据
     */
    private void realReportActiveData(final JSONObject debugJsonobj) {
        Logger.i("start realReportActiveData()");
        //上报激活成功与否
        final HashMap hashMap = new HashMap<String, String>();
        // The start event maps result to oaid and result_type to oaid_status, each empty when
        // absent.
        hashMap.put("oaid", debugJsonobj.optString("result", ""));
        hashMap.put("oaid_status", debugJsonobj.optString("result_type", ""));
        SQEventManager.postEvent(SQEventManager.EVENT_ACTIVE_START, hashMap);

        Bundle bundle = new Bundle();
        bundle.putString("ajax", "1");
        bundle.putString("callback", "1");

        // Both outcomes reuse the same map. They add report_status, and on failure report_msg, to
        // the oaid keys already in it.
        DataCallback callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.i("active success!");
                hashMap.put("report_status", "success");
                SQEventManager.postEvent(SQEventManager.EVENT_ACTIVE_SUCCESS, hashMap);
            }

            @Override
            public void callbackError(String errorMsg) {
                Logger.e("active error:" + errorMsg);
                //上报失败
                hashMap.put("report_status", "failed");
                hashMap.put("report_msg", "" + errorMsg);
                SQEventManager.postEvent(SQEventManager.EVENT_ACTIVE_FAILED, hashMap);
            }
        };
        // ACTION is put after construction; any entries the entity already holds come from the
        // bundle and flag handed to HttpRequestEntity.
        HttpRequestEntity extMap = new HttpRequestEntity(bundle, true);
        extMap.put("ACTION","startup");
        if(debugJsonobj != null){
            try{
                // os_v is the numeric API level and os_b the upper-cased manufacturer name.
                debugJsonobj.put("os_v", Build.VERSION.SDK_INT);
                debugJsonobj.put("os_b",Build.MANUFACTURER.toUpperCase());
                debugJsonobj.put("has_pms",
                        PermissionsManager.getInstance().hasPermission(mActivity, Manifest.permission.READ_PHONE_STATE));
                // The startup time is multiplied by 1000 to match milliseconds. With a startup
                // value of 100 and a current time of 105000 ms, the elapsed time is 5000 ms.
                debugJsonobj.put("time",
                        (System.currentTimeMillis() - UserInformation.getInstance().getTcSatrtupTime() * 1000L));
            }catch(Exception e){
                e.printStackTrace();
            }

            // The JSON is serialized only after the extra fields are added, so DEBUG_EXT includes
            // them.
            String extStr =  debugJsonobj.toString();
            extMap.put("DEBUG_EXT",""+extStr);
            // The signature covers the map after ACTION and DEBUG_EXT are in it and before
            // apitoken is added; an empty signature leaves apitoken out.
            String apitoken = getApiSign(extMap);
            if(!TextUtils.isEmpty(apitoken)){
                extMap.put("apitoken",""+apitoken);
            }
            Logger.i("realReportActiveData, extStr:"+extStr);
        }

        // The request is sent even when no debug object was passed, just without DEBUG_EXT and
        // apitoken.
        DoRequestUtils.doRequest(mActivity, callback, new RequestModel(UrlManager.getInstance().getUrlByName("FIRST_REPORT_V2"),
                mActivity, extMap, false));

    }

    /**
     * Signs values only, not keys. Every entry except apikey, apisign, apitoken and id, and except
     * null or empty values, is turned into text. The texts are sorted in natural string order,
     * concatenated and hashed with MD5, so two maps holding the same values under different keys
     * give the same signature.
     */
    private String getApiSign(HttpRequestEntity extMap) {
        if (extMap == null) {
            return "";
        }

        List<String> paramsList = new ArrayList<String>();
        Set<String> excludeSet = new HashSet<String>();
        excludeSet.add("apikey");
        excludeSet.add("apisign");
        excludeSet.add("apitoken");
        excludeSet.add("id");
        Iterator<String> iterator = extMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (excludeSet.contains(key)) {
                continue;
            }
            if (extMap.get(key) == null || TextUtils.isEmpty("" + extMap.get(key))) {
                continue;
            }
            paramsList.add("" + extMap.get(key));
        }

        // Sorting makes the result independent of map iteration order; for the values "startup"
        // and "1" the hashed input is "1startup".
        Collections.sort(paramsList);
        StringBuilder in = new StringBuilder();
        Iterator<String> iterator2 = paramsList.iterator();
        while (iterator2.hasNext()) {
            String s = iterator2.next();
            in.append(s);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so the bytes for non-ASCII values depend
            // on it.
            byte[] m = md.digest(in.toString().getBytes());
            // toString(16) on a positive BigInteger drops leading zeros, which is why padding
            // follows. A digest whose first byte is 0x0a gives 31 hex digits and gets one zero
            // prepended.
            BigInteger bigInt = new BigInteger(1, m);
            StringBuilder apiSign = new StringBuilder(bigInt.toString(16));
            // 左侧补零到 32 位
            while (apiSign.length() < 32) {
                apiSign.insert(0, "0");
            }

            // The result is 20 characters: hex positions 22 to 31 reversed, then positions 6 to 15
            // reversed. For the hex string 0123456789abcdef0123456789abcdef both slices are
            // 6789abcdef, giving fedcba9876fedcba9876.
            String outSign = new StringBuilder(apiSign.substring(22, 32)).reverse().toString()
                    + new StringBuilder(apiSign.substring(6, 16)).reverse().toString();

            return outSign;
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

}
