/*
 * Same shape as the other single-call vendors: an explicit component to bind, and one
 * transactString read with no arguments.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Samsung: the maker's device-id service, read with one binder call.
 */
public final class SamsungOaidImpl extends OaidImpl {
    public SamsungOaidImpl(Context context) {
        super(context, "Samsung");
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"));
        return intent;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        // Any failure in the call, including a dead binder, becomes "" inside transactString.
        return transactString(iBinder, "com.samsung.android.deviceidservice.IDeviceIdService", 1);
    }
}
