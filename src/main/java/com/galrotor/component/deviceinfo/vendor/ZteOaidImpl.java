/*
 * Supplies OaidImpl with the two maker-specific parts for these devices: an explicit intent that
 * binds the maker's id service and carries this app's package name, and the binder read that
 * returns the id once the service is bound.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Zte: the maker's device-id service, read with one binder call.
 */
public final class ZteOaidImpl extends OaidImpl {
    public ZteOaidImpl(Context context) {
        super(context, "Zte");
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mdid.msa", "com.mdid.msa.service.MsaIdService"));
        intent.setAction("com.bun.msa.action.bindto.service");
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        return intent;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        // Sends one string-returning transaction on this interface descriptor; the parcel handling
        // is in OaidImpl.transactString.
        return transactString(iBinder, "com.bun.lib.MsaIdInterface", 3);
    }
}
