/*
 * Holds process-wide SDK setup in a lazily created singleton. init records the Application and the
 * SDK type, hands the URL constants class name to UrlManager, and keeps the resource constants
 * class name for reflective lookups. It then starts UserInformation's ad config and
 * ThirdDataReportManager. getResName reads static fields of that resource class by name, loading
 * the class on first use. initThirdLoginCallback installs a listener on ThirdLoginManager that
 * turns each init and pre-login stage into an SQEventManager event plus a MonitorItem report. The
 * Context kept here is separate from the Application and is only set through setContext.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.model.MonitorItem;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;

/**
 * @Description: SDK顶层 Manager
 */
public class SDKAppManager {
    /**
     * The two SDK type codes init can be given; is37SDK only checks for the first one.
     */
    public static final int SDK_TYPE_37 = 1037;
    public static final int SDK_TYPE_63 = 1063;

    private static SDKAppManager instance;
    private Application application;
    private Context context;

    /**
     * Defaults to SDK_TYPE_37, so is37SDK returns true before init runs.
     */
    private int currentSDKType = SDK_TYPE_37;

    /**
     * 资源常量类
     */
    private Class<?> mClazz;
    /**
     * Fully qualified name of the resource constants class, read reflectively through mClazz;
     * while it is empty or null every getResName call returns an empty string.
     */
    private String mResClazzName;


    private SDKAppManager() {
    }

    /**
     * Double-checked creation under the class lock; the first caller creates the single instance
     * and later callers get the same one.
     */
    public static SDKAppManager getInstance() {
        if (instance == null) {
            synchronized (SDKAppManager.class) {
                if (instance == null) {
                    instance = new SDKAppManager();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean is37SDK() {
        return currentSDKType == SDK_TYPE_37;
    }

    /**
     * Both class arguments must be non-null because their names are read. Until init or
     * setResClazzName has stored a class name, resource lookups return empty strings, and until
     * init runs the type keeps its default.
     */
    public void init(final Application application, int sdkType, Class urlClazz, Class resClazz) {
        this.application = application;
        this.currentSDKType = sdkType;
        UrlManager.getInstance().setUrlClazzName(urlClazz.getName());    //保存常量类
        getInstance().setResClazzName(resClazz.getName());
        UserInformation.getInstance().initAdConfig(application);
        ThirdDataReportManager.getInstance(null).init(application);
    }

    public void setResClazzName(String clazzName) {
        mResClazzName = clazzName;
    }


    /**
     * Looks up a static field of the stored resource class; the overload below handles the empty
     * and failure cases.
     */
    public String getResName(String key) {
        return getResName(mResClazzName, key);
    }

    /**
     * The parameter shadows the field of the same name. A blank class name or blank key returns an
     * empty string before any reflection is attempted.
     */
    private String getResName(String mResClazzName, String key) {
        if (TextUtils.isEmpty(mResClazzName) || TextUtils.isEmpty(key)) {
            return "";
        }

        try {
            // The class is loaded once and cached, so changing the class name afterwards does not
            // change which class is read.
            if (mClazz == null) {
                mClazz = Class.forName(mResClazzName);
            }

            // The field is read with a null receiver, so it must be static. The key is trimmed
            // first, so " app_name " and "app_name" find the same field. String.valueOf turns
            // non-string constants into text, so an int field holding 7 yields "7".
            return String.valueOf(mClazz.getDeclaredField(key.trim()).get(null));
        } catch (Exception r) {
            Log.e(Logger.TAG, "getResValue fail, fieldName:" + key);
            return "";
        }

    }


    /**
     * 初始化闪验回调
     */
    public void initThirdLoginCallback(final Application application) {
        // Replaces whatever callback ThirdLoginManager held before. Each stage posts an
        // SQEventManager event first, then sends a MonitorItem through DataReportManager using the
        // application passed in here.
        ThirdLoginManager.getInstance().setThirdLoginCallBacK(new ThirdLoginManager.ThirdLoginCallBackAdapter() {

            // One item per phase, reused across calls. start() runs on the start callback and
            // end() on the matching success or failure, so the result report goes out on the same
            // object that was started.
            private MonitorItem initMonitorItem = new MonitorItem();
            private MonitorItem preLoginMonitorItem = new MonitorItem();

            @Override
            public void onInitStart() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitStart");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_INIT);

                initMonitorItem.setBizId("SHANYAN_LOGIN");
                initMonitorItem.setStep("SHANYAN_INIT_START");
                initMonitorItem.start();
                DataReportManager.getInstance().monitorDataReport(application, initMonitorItem);
            }

            @Override
            public void onInitSuccess() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitSuccess");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_INIT_SUCCESS);

                // end() is called before the result fields are set, pairing with the start() made
                // in onInitStart.
                initMonitorItem.end();
                initMonitorItem.setBizId("SHANYAN_LOGIN");
                initMonitorItem.setStep("SHANYAN_INIT_RESULT");
                initMonitorItem.setResult("success");
                DataReportManager.getInstance().monitorDataReport(application, initMonitorItem);

            }

            @Override
            public void onInitFailure(int code, String msg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitFailure:code=" + code + ",msg=" + msg);

                // Code and message are sent as strings; a null msg becomes the text "null".
                HashMap hashMap = new HashMap<String, String>();
                hashMap.put("code", "" + code);
                hashMap.put("msg", "" + msg);
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_INIT_FAILED, hashMap);

                initMonitorItem.end();
                initMonitorItem.setBizId("SHANYAN_LOGIN");
                initMonitorItem.setStep("SHANYAN_INIT_RESULT");
                initMonitorItem.setResult("fail");
                // For code 5 and msg "timeout" the log info is "5|timeout".
                initMonitorItem.setLogInfo(code + "|" + msg);
                DataReportManager.getInstance().monitorDataReport(application, initMonitorItem);
            }


            @Override
            public void onPreloginStart() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginStart");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_PRELOGIN);

                preLoginMonitorItem.setBizId("SHANYAN_LOGIN");
                preLoginMonitorItem.setStep("SHANYAN_PRELOGIN_START");
                preLoginMonitorItem.start();
                DataReportManager.getInstance().monitorDataReport(application, preLoginMonitorItem);
            }

            @Override
            public void onPreloginSuccess() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginSuccess");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_PRELOGIN_SUCCESS);

                // Closes the pre-login item started in onPreloginStart; the init item is not
                // touched here.
                preLoginMonitorItem.end();
                preLoginMonitorItem.setBizId("SHANYAN_LOGIN");
                preLoginMonitorItem.setStep("SHANYAN_PRELOGIN_RESULT");
                preLoginMonitorItem.setResult("success");
                DataReportManager.getInstance().monitorDataReport(application, preLoginMonitorItem);
            }

            @Override
            public void onPreloginFailure(int code, String msg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginFailure:code=" + code + ",msg=" + msg);

                HashMap hashMap = new HashMap<String, String>();
                hashMap.put("code", "" + code);
                hashMap.put("msg", "" + msg);
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_PRELOGIN_FAILED, hashMap);

                preLoginMonitorItem.end();
                preLoginMonitorItem.setBizId("SHANYAN_LOGIN");
                preLoginMonitorItem.setStep("SHANYAN_PRELOGIN_RESULT");
                preLoginMonitorItem.setResult("fail");
                preLoginMonitorItem.setLogInfo(code + "|" + msg);
                DataReportManager.getInstance().monitorDataReport(application, preLoginMonitorItem);
            }

        });
    }
}
