/*
 * Hooks into the application lifecycle through the proxy interface and acts only at create, where
 * it initialises the base SDK with the proxied Application and its constant and resource classes.
 * The attach, configuration and terminate callbacks do nothing.
 */
package com.game.usdk.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.game.usdk.GameUSDKApplicationProxy;
import com.game.usdk.interfaces.IApplicationListener;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.lanrato.h5gamessdk.Constant;
import com.lanrato.h5gamessdk.ResConstant;
import com.lanrato.h5gamessdk.manager.SDKAppManager;

/**
 * Named in the APPLICATION_PROXY_NAME meta-data: sets up the login/pay SDK at application
 * create, as its own Application class (GameSDKApplication) would.
 */
public class SQApplicationListener implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        // Relies on the proxy already holding the Application when onProxyCreate is called; the
        // value is logged before use.
        Application application = GameUSDKApplicationProxy.getInstance().getApplication();
        LoggerU.i("[SQApplicationListener] init base sdk, application:" + application);
        SDKAppManager.getInstance().init(application, 1037, Constant.class, ResConstant.class);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
    }

    @Override
    public void onProxyConfigurationChanged(Configuration config) {
    }

    @Override
    public void onProxyTerminate() {
    }
}
