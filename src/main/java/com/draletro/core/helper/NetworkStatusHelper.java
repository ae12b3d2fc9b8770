/*
 * Tracks the device's connection type through one lazily created shared instance and reacts when
 * that type changes. `register` captures the current type and installs a receiver for connectivity
 * broadcasts. On a broadcast, the receiver acts only if the new type differs from the stored one:
 * it stores the new type, posts a report code and posts a `ConnectStateEvent` on the main thread,
 * and when the network is gone it also pushes a delay reading to listeners and stream stats.
 * `unregister` and `releaseInstance` undo the registration.
 */
package com.draletro.core.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.ConnectStateEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.utils.NetworkUtils;

public class NetworkStatusHelper {
    private static NetworkStatusHelper instance;
    private BroadcastReceiver networkReceiver;
    /**
     * Set only after a successful registration and cleared by `unregister`; `unregister` needs it
     * to reach the receiver.
     */
    public Context context = null;
    /**
     * Starts as `NETWORK_NONE` until `register` reads the real type.
     */
    public NetworkConfig.NetworkType networkType = NetworkConfig.NetworkType.NETWORK_NONE;

    public static void notifyNetworkChanged(NetworkStatusHelper networkStatusHelper, NetworkConfig.NetworkType networkType) {
        networkStatusHelper.reportNetworkStatus(networkType);
    }

    /**
     * Any type other than the three listed posts nothing.
     */
    private void reportNetworkStatus(NetworkConfig.NetworkType networkType){
        switch (networkType) {
            case NETWORK_NONE:
                ReportEventQueue
                        .getInstance()
                        .postSimpleReport(ReportCode.CODE_APP_STATUS_NETWORK_NONE);
                break;
            case NETWORK_WIFI:
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_STATUS_NEYWORK_WIFI);
                break;
            case NETWORK_MOBILE:
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_STATUS_NETWORK_MOBILE);
                break;
        }

    }

    /**
     * The first call creates and logs the instance; later calls return the same object until it is
     * released.
     */
    public static NetworkStatusHelper getInstance() {
        if (instance == null) {
            instance = new NetworkStatusHelper();
            VIULogger.water(3, "NetworkStatusHelper", "API-> createInstance");
        }

        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            VIULogger.water(3, "NetworkStatusHelper", "API-> releaseInstance");
            // Unregisters before dropping the reference, so the receiver does not outlive the
            // instance.
            instance.unregister();
            instance = null;
        }

    }

    /**
     * Acts only when both the receiver and the context are set, so a second call does nothing. If
     * `unregisterReceiver` throws, the exception is swallowed and both fields stay set.
     */
    public void unregister() {
        if (networkReceiver != null && context != null) {
            try {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
                context = null;
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * A second call is ignored while a receiver exists, even if it passes a different context.
     */
    public void register(Context context) {
        if (this.networkReceiver == null) {
            // Capturing the current type first means a broadcast that reports the same type
            // triggers nothing.
            this.networkType = NetworkUtils.getNetworkType(context);
            this.networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        NetworkConfig.NetworkType networkType = NetworkUtils.getNetworkType(context);
                        VIULogger.water(3, "NetworkStatusHelper", "network changed: " + networkType.name());
                        // Android can repeat connectivity broadcasts; comparing with the stored
                        // type turns them into one report and one event for each real change.
                        if (networkType != NetworkStatusHelper.this.networkType) {
                            NetworkStatusHelper.this.networkType = networkType;
                            NetworkStatusHelper.notifyNetworkChanged(NetworkStatusHelper.this, networkType);
                            EventBusManager.getInstance().postOnMainThread(new ConnectStateEvent(networkType));
                            // Losing the network is reported as a high delay.
                            if (networkType == NetworkConfig.NetworkType.NETWORK_NONE) {
                                NetStatusInfo netStatusInfo = new NetStatusInfo();
                                netStatusInfo.delay = 499L;
                                APPListenerHelper.getInstance().dispatchOnPlayNetStatusListener(netStatusInfo);
                                StreamMonitor.getInstance().getStats().onDelay(499);
                            }
                        }
                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this.networkReceiver, intentFilter);
            // The context is stored only after registration, which is what lets `unregister` later
            // find it.
            this.context = context;
        }

    }
}
