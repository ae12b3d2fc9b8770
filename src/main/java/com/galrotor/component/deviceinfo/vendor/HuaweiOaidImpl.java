/*
 * Huawei counterpart of the vendor OaidImpl subclasses: buildIntent targets the identifier bind
 * service in the com.huawei.hwid package, and readOaid sends one binder transaction with the
 * service's interface token and returns the reply string, or "" on failure or null.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.galrotor.component.deviceinfo.proxy.OaidServiceProxy;

public final class HuaweiOaidImpl extends OaidImpl {
    public HuaweiOaidImpl(Context context) {
        super(context, "Huawei");
    }

    @Override
    public String readOaid(IBinder iBinder) {
        // The proxy is only used to log its isBound() state after the read; the transaction itself
        // goes straight through iBinder.
        OaidServiceProxy serviceProxy = new OaidServiceProxy(iBinder);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            iBinder.transact(1, data, reply, 0);
            // Turns an error written by the remote side into an exception, which the catch prints,
            // leaving result null so "" is returned.
            reply.readException();
            result = reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        Log.i("DeviceInfo", "Huawei OAID service boos=" + serviceProxy.isBound());
        return result == null ? "" : result;
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.huawei.hwid",
                "com.huawei.hms.opendeviceidentifier.OpenDeviceIdentifierBindService");
        intent.setComponent(componentName);
        intent.setAction("com.uodis.opendevice.OPENIDS_SERVICE");
        return intent;
    }
}
