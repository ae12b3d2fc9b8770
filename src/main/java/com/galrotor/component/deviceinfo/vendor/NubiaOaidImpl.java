/*
 * Replaces the binding path with a content provider call, so the inherited bind-and-wait logic and
 * its timeout do not apply. buildIntent and readOaid are unused stubs here.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Nubia: the maker's identity content provider, method "getOAID"; there is no service to bind.
 */
public final class NubiaOaidImpl extends OaidImpl {
    public NubiaOaidImpl(Context context) {
        super(context, "Nubia");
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
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            // An unstable client keeps this app from being killed if the provider's process dies.
            // A null client means no such provider is installed.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                return "";
            }
            Bundle bundle = client.call("getOAID", null, null);
            // Only code 0 counts as success. A missing code reads as -1, so a bundle without one
            // gives "", and so does a null id.
            if (bundle != null && bundle.getInt("code", -1) == 0) {
                String id = bundle.getString("id");
                return id == null ? "" : id;
            }
        } catch (Exception ignored) {
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return "";
    }
}
