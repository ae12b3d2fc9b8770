/*
 * Lazily created singleton that passes a game status code and a Bundle to one registered listener.
 * Setting a listener replaces the previous one, and status updates sent while no listener is set
 * are dropped.
 */
package com.telderex.micro.core;

import android.os.Bundle;

/**
 * 事件分发类
 */
public class MicroEventDispatcher {
    private static MicroEventDispatcher sInstance;
    private OnGameStatusListener mOnGameStatusListener;

    private MicroEventDispatcher() {
    }

    /**
     * The lock is taken only while sInstance is still null, and the null check is repeated inside
     * it before creating the instance.
     */
    public static MicroEventDispatcher instance() {
        if (sInstance == null) {
            synchronized (MicroEventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new MicroEventDispatcher();
                }
            }
        }
        return sInstance;
    }

    public void dispatchGameStatus(int status, Bundle params) {
        if (mOnGameStatusListener != null) {
            mOnGameStatusListener.onStatus(status, params);
        }
    }

    public void setOnGameStatusListener(OnGameStatusListener listener) {
        mOnGameStatusListener = listener;
    }

}
