/*
 * Holds one BridgeSession built on the application context, so the session never keeps an activity
 * alive; sInstance is a public volatile slot that is not filled here.
 */
package com.telderex.client;

import android.content.Context;

import com.telderex.bridge.BridgeSession;

/**
 * Process-wide client of the cloud phone's bridge service, shared by the messengers.
 */
public class YiKeClient {
    public static volatile YiKeClient sInstance;

    public final BridgeSession bridgeClient;

    public YiKeClient(Context context) {
        bridgeClient = new BridgeSession(context.getApplicationContext());
    }
}
