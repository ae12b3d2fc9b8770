/*
 * Forwards each OaidApi call to one static delegate, so every instance of this class shares the
 * same provider.
 */
package com.galrotor.component.deviceinfo.delegate;

import android.content.Context;

import com.galrotor.component.deviceinfo.reflection.OaidApi;
import com.galrotor.component.deviceinfo.reflection.OaidCallback;

public final class StaticOaidDelegate implements OaidApi {
    /**
     * Must be assigned before any method here is called; while it is null, each forwarding call
     * throws NullPointerException.
     */
    public static OaidApi delegate;

    @Override
    public void initOaid(Context context, String cert) {
        delegate.initOaid(context, cert);
    }

    @Override
    public void getAaid(OaidCallback callback) {
        delegate.getAaid(callback);
    }

    @Override
    public void getVaid(OaidCallback callback) {
        delegate.getVaid(callback);
    }

    @Override
    public void getOaid(OaidCallback callback) {
        delegate.getOaid(callback);
    }
}
