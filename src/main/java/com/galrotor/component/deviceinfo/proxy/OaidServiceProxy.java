/*
 * isBound is true only while a non-null binder's remote process is alive; the binder is stored as
 * given.
 */
package com.galrotor.component.deviceinfo.proxy;

import android.os.IBinder;

/**
 * A vendor identifier service's binder.
 */
public final class OaidServiceProxy {
    private final IBinder binder;

    public OaidServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    public boolean isBound() {
        return binder != null && binder.isBinderAlive();
    }
}
