/*
 * Overrides getOaid to read one row from a provider path that names the OAID, so no binding or
 * timeout is involved. The stub hooks are never reached on this path.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

/**
 * Vivo: the maker's id content provider, column "value"; there is no service to bind.
 */
public final class VivoOaidImpl extends OaidImpl {
    public VivoOaidImpl(Context context) {
        super(context, "Vivo");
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
        Cursor cursor = null;
        try {
            // No projection or selection is given: the URI alone picks the id, and only the first
            // row is read.
            cursor = context.getContentResolver().query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing "value" column gives -1 and then "", the same as an empty or null
                // cursor. The finally closes the cursor on every path.
                int index = cursor.getColumnIndex("value");
                String value = index >= 0 ? cursor.getString(index) : null;
                return value == null ? "" : value;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
