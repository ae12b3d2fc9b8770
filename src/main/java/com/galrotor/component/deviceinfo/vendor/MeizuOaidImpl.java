/*
 * Overrides getOaid entirely and queries a content provider instead of binding a service, so the
 * inherited binding path and its timeout never run. buildIntent and readOaid are unused stubs on
 * this path.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

/**
 * Meizu: the maker's id content provider, column "value"; there is no service to bind.
 */
public final class MeizuOaidImpl extends OaidImpl {
    public MeizuOaidImpl(Context context) {
        super(context, "Meizu");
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
            // "oaid" is passed in the selection-arguments slot with a null selection; the provider
            // decides how to use it.
            cursor = context.getContentResolver().query(Uri.parse("content://com.meizu.flyme.openidsdk/"), null, null, new String[]{"oaid"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the column is missing, and that maps to "" like an
                // empty cursor. The finally closes the cursor on every path, including the early
                // return.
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
