// Stand-in: hand-written AIDL Java of the cloud phone bridge app's service interface (app not available here).
package com.ralmevex.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service bound with action com.ralmevex.ls.bridge.BIND_CREATE: sends frames to the peer and
 * delivers received frames to the registered listeners.
 */
public interface BridgeInterface extends IInterface {

    boolean sendData(byte[] data) throws RemoteException;

    void addListener(OnInvokeListener listener) throws RemoteException;

    void removeListener(OnInvokeListener listener) throws RemoteException;

    abstract class Stub extends Binder implements BridgeInterface {
        static final String DESCRIPTOR = "com.ralmevex.ls.bridge.BridgeInterface";
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BridgeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BridgeInterface) {
                return (BridgeInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendData:
                    data.enforceInterface(DESCRIPTOR);
                    boolean sent = sendData(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(sent ? 1 : 0);
                    return true;
                case TRANSACTION_addListener:
                    data.enforceInterface(DESCRIPTOR);
                    addListener(OnInvokeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeListener:
                    data.enforceInterface(DESCRIPTOR);
                    removeListener(OnInvokeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BridgeInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean sendData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    remote.transact(TRANSACTION_sendData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addListener(OnInvokeListener listener) throws RemoteException {
                call(TRANSACTION_addListener, listener);
            }

            @Override
            public void removeListener(OnInvokeListener listener) throws RemoteException {
                call(TRANSACTION_removeListener, listener);
            }

            private void call(int code, OnInvokeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
