/*
 * A null buildIntent makes the inherited getOaid return "" before any binding, so readOaid is
 * never reached through it.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Makers with no known identifier service: no OAID ("").
 */
public final class DefaultOaidImpl extends OaidImpl {
    public DefaultOaidImpl(Context context) {
        super(context, "Default");
    }

    @Override
    public Intent buildIntent() {
        return null;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        return "";
    }
}
