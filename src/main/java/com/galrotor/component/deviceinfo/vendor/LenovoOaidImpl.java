/*
 * Gives OaidImpl an explicit component to bind, then reads the reply with transactString using the
 * service's interface descriptor.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lenovo: the maker's device-id service, read with one binder call.
 */
public final class LenovoOaidImpl extends OaidImpl {
    public LenovoOaidImpl(Context context) {
        super(context, "Lenovo");
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
        return intent;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        // Sends no arguments; the reply's first string is the id, and any failure in the call
        // gives "".
        return transactString(iBinder, "com.zui.deviceidservice.IDeviceidInterface", 1);
    }
}
