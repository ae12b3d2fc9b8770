/*
 * Keeps one process-wide monitor that listens for connectivity broadcasts and tracks the current
 * network type from NetworkTypeHelper. Each broadcast schedules a check on the disk executor. The
 * first check only records the type; later ones notify every ConnectListener when the type differs
 * from the stored one. networkType and connected are shared between those pool threads.
 */
package com.telderex.micro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态监听类<br>
 * 常用回调方法<br>
 *
 * @see ConnectListener#onConnectChange(int)
 */

public class NetworkMonitor {

    public ConnectivityReceiver receiver;
    public Context context;
    /**
     * 网络监听集合(如多个地方监听)
     */
    public final CopyOnWriteArrayList<ConnectListener> listeners = new CopyOnWriteArrayList<>();
    public static NetworkMonitor instance;
    /**
     * 是否已处理过首次网络通知
     */
    public boolean connected;
    /**
     * 网络类型
     */
    public int networkType = -1;

    /**
     * 单例模式
     */
    public static synchronized NetworkMonitor getInstance(Context appContext) {
        if (instance == null) {
            // The first caller's context decides the instance; contexts passed on later calls are
            // ignored.
            instance = new NetworkMonitor(appContext);
        }
        return instance;
    }

    /**
     * 构造函数：创建监听接受者并进行注册
     */
    public NetworkMonitor(Context appContext) {
        // Keeps the application context so the monitor does not hold on to a shorter-lived
        // Activity.
        context = appContext.getApplicationContext();
        if (networkType == -1) {
            networkType = NetworkTypeHelper.getNetworkType(context);
        }
        registerReceiver();
    }

    /**
     * 注册广播监听网络
     */
    public final void registerReceiver() {
        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Without a Handler argument, onReceive runs on the main thread, which is why its work is
        // moved to a pool.
        context.registerReceiver(receiver, filter);
    }

    public void addListener(ConnectListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per change.
        listeners.add(listener);
    }

    public int getNetworkType() {
        return networkType;
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    // 第一次进入通知没有初始网络类型,设置当前网络状态
                    if (!connected) {
                        // The first broadcast replaces the constructor's reading without any
                        // callback: if the constructor read type A and this read gives B, no
                        // listener hears of it, but a later change to C does.
                        networkType = NetworkTypeHelper.getNetworkType(NetworkMonitor.this.context);
                        connected = true;
                    } else {
                        int nt = NetworkTypeHelper.getNetworkType(NetworkMonitor.this.context);
                        // 已经连接情况下进入通知，判断网络类型是否发生改变
                        if (networkType != nt) {
                            networkType = nt;
                            // 通知所有监听
                            for (ConnectListener l : listeners) {
                                // Listeners are called on a disk-pool thread, not the main thread;
                                // the loop walks a snapshot, so listeners added meanwhile wait for
                                // the next change.
                                l.onConnectChange(networkType);
                            }
                        }
                    }
                }
            };
            AppExecutors2.getDiskExecutor().execute(run);
        }
    }

    /**
     * 网络监听接口
     */
    public interface ConnectListener {
        /**
         * 网络发生变化的接口化通知<br>
         *
         * @param networkType 新网络类型
         *                    {@link NetworkTypeHelper}
         */
        void onConnectChange(int networkType);

    }

}
