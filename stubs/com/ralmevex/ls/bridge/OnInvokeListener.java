// Stand-in: hand-written AIDL Java of the cloud phone bridge app's listener interface (app not available here).
package com.ralmevex.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the bridge service invokes with each frame it receives for this app.
 */
public interface OnInvokeListener extends IInterface {

    void onReceiveData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements OnInvokeListener {
        static final String DESCRIPTOR = "com.ralmevex.ls.bridge.OnInvokeListener";
        static final int TRANSACTION_onReceiveData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnInvokeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OnInvokeListener) {
                return (OnInvokeListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onReceiveData) {
                data.enforceInterface(DESCRIPTOR);
                onReceiveData(data.createByteArray());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OnInvokeListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceiveData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    remote.transact(TRANSACTION_onReceiveData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
