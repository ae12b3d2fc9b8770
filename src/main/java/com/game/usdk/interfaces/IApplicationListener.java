/*
 * Four callbacks named after Application's create, attachBaseContext, configuration-change and
 * terminate steps.
 */
package com.game.usdk.interfaces;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application-level hooks; classes named in the APPLICATION_PROXY_NAME meta-data implement it.
 */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyTerminate();
}
