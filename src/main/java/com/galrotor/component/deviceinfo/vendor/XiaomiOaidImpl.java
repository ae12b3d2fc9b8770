/*
 * Overrides getOaid to call a system class by reflection instead of binding a service, so
 * buildIntent and readOaid are unused stubs.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Xiaomi / Redmi / Black Shark: the system's id provider class, called by reflection; there is
 * no service to bind.
 */
public final class XiaomiOaidImpl extends OaidImpl {
    public XiaomiOaidImpl(Context context) {
        super(context, "Xiaomi");
    }

    @Override
    public Intent buildIntent() {
        return null;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        return "";
    }

    @Override
    public String getOaid() {
        try {
            Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
            Method method = cls.getMethod("getOAID", Context.class);
            // A new instance is made on every call with the no-argument constructor. Any missing
            // class or method, or any exception inside the call, is caught as Throwable and gives
            // "". A non-String result is turned into text with toString.
            Object result = method.invoke(cls.newInstance(), context);
            return result == null ? "" : result.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
