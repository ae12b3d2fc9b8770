/*
 * A process-wide registry that maps an int slot to the callback the host registered for it.
 * setCallback stores and getCallback looks up, both through the one SparseArray of the lazily
 * created singleton.
 */
package com.lanrato.h5gamessdk.callback;

import android.util.SparseArray;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;

/**
 * Keeps the host's callbacks by slot: 1 init, 2 login, 4 logout, 5 pay, 6 back to login, 7 bind phone.
 */
public class CallbackManager {

    private static CallbackManager instance;

    private final SparseArray<BaseGameSDKCallback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public void setCallback(int type, BaseGameSDKCallback callback) {
        // Setting a slot again replaces the earlier callback; passing null stores null for that
        // slot.
        callbacks.put(type, callback);
    }

    /**
     * The callback stored for the slot, or null if none was set.
     */
    public BaseGameSDKCallback getCallback(int type) {
        return callbacks.get(type);
    }
}
