/*
 * Watches connectivity broadcasts and reports the active network type to a single listener, but
 * only when it changes. observe() registers a receiver on the stored context and unObserve()
 * removes it; both check mReceiver, so repeated calls do nothing. On each broadcast the receiver
 * reads the type through NetworkUtil.getNetworkTypeActive and stores it in mCurNetState, calling
 * the listener only if the value differs from the last one.
 */
package com.telderex.micro.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * 监听网络变化，通过回调返回网络类型
 */
public class NetworkObserver {
    private static final String TAG = "NetworkObserver";

    private Context appContext;

    private BroadcastReceiver mReceiver;
    private NetworkChangeListener mChangeListener;
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private ConnectivityManager.OnNetworkActiveListener mOnNetworkActiveListener;

    public NetworkObserver(Context appContext) {
        this.appContext = appContext;
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void observe() {
        if (mReceiver == null) {
            mReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(mReceiver, filter);
        }
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * Must be called before the context goes away. mCurNetState is not reset, so after a later
     * observe() the first broadcast is compared with the old value.
     */
    public void unObserve() {
        if (mReceiver != null) {
            appContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * -1 means no type has been seen yet, so the first broadcast only records a baseline and does
     * not notify the listener.
     */
    private int mCurNetState = -1;
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive");
            // onReceive runs on the main thread, so mCurNetState and the listener call stay on
            // that thread.
            int state = NetworkUtil.getNetworkTypeActive(context);
            if (mCurNetState == -1) {
                mCurNetState = state;
            } else {
                // For example, with types reported as 1, 1, 0, the listener is called once, with
                // 0.
                if (mCurNetState != state) {
                    mCurNetState = state;
                    if (mChangeListener != null) {
                        mChangeListener.onNetworkChanged(mCurNetState);
                    }
                }
            }


        }
    }

    /**
     * Only logs each callback. Its constructor is private, so only NetworkObserver can create it.
     */
    public class NetworkCallback extends ConnectivityManager.NetworkCallback {
        private NetworkCallback() {
        }

        @Override
        public void onAvailable(Network network) {
            LogUtil.d(TAG, "onAvailable");
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            LogUtil.d(TAG, "onBlockedStatusChanged");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            LogUtil.d(TAG, "onLosing");
        }

        @Override
        public void onLost(Network network) {
            LogUtil.d(TAG, "onLost");
        }


    }

    /**
     * Likewise only logs when the network becomes active.
     */
    public class OnNetworkActiveListener implements ConnectivityManager.OnNetworkActiveListener {
        private OnNetworkActiveListener() {
        }

        @Override
        public void onNetworkActive() {
            LogUtil.d(TAG, "onNetworkActive");
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(int state);
    }
}
