/*
 * Wraps a NetworkObserver built on the application context, so holding it does not keep an
 * Activity alive. The listener is attached in the constructor, before any start; start begins
 * observing and release stops it.
 */
package com.telderex.utils;

import android.content.Context;

import com.telderex.micro.tools.NetworkObserver;
import com.telderex.micro.util.YikeLog;

/**
 * Watches the network while the SDK is initialised and logs each change of the network type
 * (0 none, 1 WiFi, 2 mobile).
 */
public class NetworkHandle {
    private final NetworkObserver observer;

    public NetworkHandle(Context context) {
        observer = new NetworkObserver(context.getApplicationContext());
        observer.setNetworkChangeListener(new NetworkObserver.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int type) {
                YikeLog.debug("NetworkHandle", "network changed: " + type);
            }
        });
    }

    public void start() {
        observer.observe();
    }

    public void release() {
        observer.unObserve();
    }
}
