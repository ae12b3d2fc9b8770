/*
 * Subclasses describe the service through buildIntent and the reply through readOaid, while
 * getOaid owns the binding lifecycle. readOaid runs while the service is still bound and must not
 * keep the binder, because it is unbound right after. Subclasses that read ids another way
 * override getOaid and stub both hooks.
 */
package com.galrotor.component.deviceinfo.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A phone maker's identifier service: getOaid binds the service named by buildIntent, waits up
 * to 3 s for it, reads the id with readOaid and unbinds. Call it off the main thread (the
 * binding is answered there). "" when the service is absent or does not answer.
 */
public abstract class OaidImpl {
    /**
     * How long getOaid blocks the calling thread waiting for onServiceConnected before giving up.
     */
    private static final long BIND_TIMEOUT_MS = 3000;

    protected final Context context;
    protected final String vendor;

    public OaidImpl(Context context, String vendor) {
        // Uses the application context, so the binding made here and undone in getOaid is not tied
        // to an Activity.
        this.context = context.getApplicationContext();
        this.vendor = vendor;
    }

    public abstract Intent buildIntent();

    public abstract String readOaid(IBinder iBinder);

    public String getOaid() {
        Intent intent = buildIntent();
        if (intent == null) {
            return "";
        }
        // Capacity 1 keeps only the first binder. A later reconnect's offer just fails instead of
        // blocking the main thread that delivers it.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Tracks whether an unbind is owed. If bindService throws, this stays false and nothing is
        // unbound.
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Log.w("DeviceInfo", vendor + " OAID service not found");
                return "";
            }
            // Blocks for at most BIND_TIMEOUT_MS; for example, a service that connects after 3500
            // ms gives "", and its late binder is dropped.
            IBinder binder = queue.poll(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (binder == null) {
                Log.w("DeviceInfo", vendor + " OAID service timeout");
                return "";
            }
            String oaid = readOaid(binder);
            return oaid == null ? "" : oaid;
        } catch (Exception e) {
            Log.e("DeviceInfo", vendor + " OAID failed: " + e);
            return "";
        } finally {
            // Skipped when bindService returned false or threw; otherwise it runs on every return
            // path after binding.
            if (bound) {
                try {
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** One binder call with no arguments that answers a string; "" on failure. */
    protected static String transactString(IBinder binder, String descriptor, int code) {
        // Parcels come from a shared pool, so both are recycled in finally even when transact or
        // readException throws.
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            binder.transact(code, data, reply, 0);
            // Rethrows an error the service wrote into the reply, which the catch turns into "".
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
}
