/*
 * Supplies the Asus service intent and binder read for the OaidImpl base: buildIntent names the
 * component and action of the vendor's identifier service, and readOaid performs one raw binder
 * transaction on the IBinder it is given and returns the string from the reply.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

public final class AsusOaidImpl extends OaidImpl {

    public AsusOaidImpl(Context context) {
        super(context, "Asus");
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        intent.setComponent(componentName);
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        return intent;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = "";
        try {
            // The token must match the descriptor the remote interface checks, or the call is
            // rejected; the finally block recycles both parcels on every path.
            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            iBinder.transact(3, data, reply, 0);
            // Rethrows an error reported by the service, so the catch leaves result at ""; a null
            // string in the reply also becomes "" on return.
            reply.readException();
            result = reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return result != null ? result : "";
    }
}
