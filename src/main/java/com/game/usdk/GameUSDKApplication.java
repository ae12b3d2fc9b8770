/*
 * Application subclass that starts the SDK's services and forwards lifecycle callbacks to
 * GameUSDKApplicationProxy. attachBaseContext runs first: it initializes statistics and
 * self-check, reads the multi-process flag from manifest metadata, installs MultiDex and attaches
 * the proxy. onCreate, onConfigurationChanged and onTerminate then forward to the proxy only in
 * the main process, unless that flag is set.
 */
package com.game.usdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.game.usdk.manager.DataStatisticsManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;

public class GameUSDKApplication extends Application {

    /**
     * Set in attachBaseContext, which runs before the other callbacks that read it; false until
     * then.
     */
    private boolean allowMultipleProcesses;
    @Override
    public void onCreate() {
        super.onCreate();
        // Posted before the process check, so each process emits the create event; the terminate
        // event works the same way.
        EventManager.postEvent(EventManager.Event.EVENT_APPLICATION_CREATE,null);
        //不支持多进程
        if (!allowMultipleProcesses && !isMainApplication()){
            return;
        }
        GameUSDKApplicationProxy.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DataStatisticsManager.init(this);
        SelfCheckManager.init(this);
        EventManager.postEvent(EventManager.Event.EVENT_APPLICATION_ATTACH,null);
        // Bundle.getBoolean returns false for a missing key, so forwarding in secondary processes
        // is off by default.
        allowMultipleProcesses = SDKTools.getMetaData(this).getBoolean("ALLOW_MULTIPLE_PROCESSES");
        try {
            //初始化multiDex
            MultiDex.install(this);
        } catch (Exception e) {
            Log.e("GameUSDK","MultiDex error! please check MultiDex jar");
        }
        // The proxy is attached in the main process always and in other processes only with the
        // flag set, matching the checks in the later callbacks.
        if (isMainApplication()){
            GameUSDKApplicationProxy.getInstance().onAppAttachBaseContext(this, base);
        }else{
            //多进程
            if (allowMultipleProcesses) {
                GameUSDKApplicationProxy.getInstance().onAppAttachBaseContext(this, base);
            }
        }
    }

    /**
     * 由系统调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!allowMultipleProcesses && !isMainApplication()){
            return;
        }
        GameUSDKApplicationProxy.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventManager.postEvent(EventManager.Event.EVENT_APPLICATION_TERMINATE,null);
        if (!allowMultipleProcesses && !isMainApplication()){
            return;
        }
        GameUSDKApplicationProxy.getInstance().onTerminate();
    }

    /**
     * return true if the application is main app, or false
     */
    private boolean isMainApplication() {
        // The main process is named after the package, while secondary processes carry a suffix
        // after a colon, so a plain string comparison tells them apart.
        String processName = SDKTools.getProcessName(android.os.Process.myPid());
        boolean result = getPackageName().equals(processName);
        LoggerU.i("isMainApp:"+ result);
        return result;
    }
}
