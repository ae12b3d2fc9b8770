/*
 * Binds the service through OaidImpl. In readOaid it sends three strings after the interface
 * token: this package's name, the hex SHA-1 of its first signing certificate, and the literal
 * "OUID" naming the kind of id asked for.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;

import java.security.MessageDigest;

/**
 * OPPO / OnePlus: the open-id service answers the OUID for this package and its signing
 * certificate's SHA-1.
 */
public final class OppoOaidImpl extends OaidImpl {
    public OppoOaidImpl(Context context) {
        super(context, "Oppo");
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        return intent;
    }

    @Override
    public String readOaid(IBinder iBinder) {
        String pkg = context.getPackageName();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(pkg);
            // If the package or certificate cannot be read, signatureSha1 throws and readOaid
            // answers "" without making any transaction.
            data.writeString(signatureSha1(pkg));
            data.writeString("OUID");
            iBinder.transact(1, data, reply, 0);
            reply.readException();
            String result = reply.readString();
            return result == null ? "" : result;
        } catch (Exception e) {
            return "";
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @SuppressWarnings("deprecation")
    private String signatureSha1(String pkg) throws Exception {
        // Only the first certificate is hashed, so an app with several signers sends just that
        // one; with none, an empty string is sent.
        Signature[] signatures = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Two lower-case hex digits per byte, so the 20-byte SHA-1 digest always gives 40
            // characters; for example, byte 0x0a becomes "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
