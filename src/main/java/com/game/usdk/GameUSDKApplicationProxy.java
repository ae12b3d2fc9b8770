/*
 * Singleton that loads extra application listeners named in manifest metadata and fans the app's
 * lifecycle callbacks out to them. onAppAttachBaseContext must run first: it stores the
 * Application, loads plugin info, rebuilds the listener list from the comma-separated
 * APPLICATION_PROXY_NAME value by reflection, and calls each listener's attach hook. The create,
 * configuration and terminate methods only iterate that list.
 */
package com.game.usdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.interfaces.IApplicationListener;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.ArrayList;
import java.util.List;

/**
 * the application Proxy for init central service
 */
public class GameUSDKApplicationProxy {

    /**
     * Prefix for names given with a leading dot; ".MyApp" becomes "com.game.usdk.MyApp".
     */
    private static final String DEFAULT_PKG_NAME = "com.game.usdk";
    private static final String APP_NAME_SPLITE_CAHR = ",";
    private static final String APP_PROXY_NAME = "APPLICATION_PROXY_NAME";

    private Application application;
    /**
     * Filled only by onAppAttachBaseContext; until then it is empty and the other callbacks do
     * nothing.
     */
    private List<IApplicationListener> applicationListeners = new ArrayList<IApplicationListener>(2);
    private static GameUSDKApplicationProxy instance;

    private GameUSDKApplicationProxy(){}

    /**
     * Lazily created with no locking; the Application callbacks that call it run on the main
     * thread.
     */
    public static GameUSDKApplicationProxy getInstance(){
        if (instance == null) {
            instance = new GameUSDKApplicationProxy();
        }
        return instance;
    }
    /**
     * get the Application instance
     */
    public Application getApplication() {
        return application;
    }

    /**
     * call this method in the <application></application> on Create()
     */
    public void onAppCreate(Application application) {
        // An exception from one listener ends the loop, so later listeners miss the call, but it
        // is only printed and the app carries on.
        try {
            LoggerU.i("the application is " + this.application.toString());
            for (IApplicationListener applicationListener : applicationListeners) {
                applicationListener.onProxyCreate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call this method in the attachBaseContext
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        // Stored before the try block, so getApplication works even if loading the configuration
        // fails.
        this.application = application;
        try {
            LoggerU.i("onAppAttachBaseContext，go init [config] ");
            // Cleared first so that a repeated attach does not add duplicate listeners.
            applicationListeners.clear();
            //初始化配置
            PluginFactory.getInstance().loadPluginInfo(base);
            Bundle appInfo = SDKTools.getMetaData(base);
            String propKey = APP_PROXY_NAME;
            if (appInfo.containsKey(propKey)) {
                String apps = appInfo.getString(propKey);
                // An empty value returns early and skips the attach loop; with the key absent the
                // list stays empty and that loop does nothing.
                if (TextUtils.isEmpty(apps)) {
                    return;
                }
                // there may be more than one application name, like XXXXApp,YYYYApp
                String[] appNames = apps.split(APP_NAME_SPLITE_CAHR);
                for (String name : appNames) {
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    LoggerU.i("add a new application listener:" + name);
                    IApplicationListener applicationListener = newApplicationInstance(name);
                    if (applicationListener != null) {
                        applicationListeners.add(applicationListener);
                    }
                }
            }
            for (IApplicationListener applicationListener : applicationListeners) {
                applicationListener.onProxyAttachBaseContext(base);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyTerminate();
        }
    }

    /**
     * new  Application instance
     * @param name custom Application name
     * @return the Application instance
     */
    private IApplicationListener newApplicationInstance(String name) {
        if (name == null || SDKTools.isNullOrEmpty(name)) {
            return null;
        }
        if (name.startsWith(".")) {
            name = DEFAULT_PKG_NAME + name;
            Log.e("GameUSDK","[APPLICATION_PROXY_NAME] must NOT NULL");
        }
        try {
            LoggerU.i("the newApplication created,name:" + name);
            Class<?> clazz = null;
            // Needs a public no-argument constructor; a class that is not an IApplicationListener
            // throws ClassCastException, which is not caught here and falls to the caller's catch.
            clazz = Class.forName(name);
            Object instance = clazz.newInstance();
            return (IApplicationListener) instance;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A class that is missing, cannot be instantiated or cannot be accessed gives null, and
        // the caller skips it.
        return null;
    }
}
