/*
 * Adapts OaidManager to the OaidApi interface: init ignores appId and delegates, fetchOaid reports
 * OaidManager.getOAID() to the callback synchronously on the calling thread, and the AAID and VAID
 * queries always report "".
 */
package com.galrotor.component.deviceinfo.oaid.sq;

import android.content.Context;

import com.galrotor.component.deviceinfo.reflection.OaidApi;
import com.galrotor.component.deviceinfo.reflection.OaidCallback;

public class OaidSdkSource implements OaidApi {

    @Override
    public void init(Context context, String appId) {
        OaidManager.init(context);
    }

    @Override
    public void getAaid(OaidCallback callback) {
        callback.onResult("");
    }

    @Override
    public void getVaid(OaidCallback callback) {
        callback.onResult("");
    }

    @Override
    public void fetchOaid(OaidCallback callback) {
        callback.onResult(OaidManager.getOAID());
    }
}
