/*
 * Binds to a bridge service in another package over AIDL, registers a listener on it and exchanges
 * byte frames through it for a BridgeSession. When the service connects, frames already in the
 * session's pending queue are posted to the session's handler as send tasks. Incoming frames are
 * either acknowledgements, which resolve the session's stored frame and result callback by a key
 * built from the header, or messages, which are acknowledged back and dispatched on the handler.
 * When the connection is lost, the binder is cleared, the service is unbound and connect runs
 * again.
 */
package com.telderex.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralmevex.ls.bridge.BridgeInterface;
import com.ralmevex.ls.bridge.OnInvokeListener;
import com.telderex.micro.model.KeyValue;
import com.telderex.micro.model.ResultCallback;
import com.telderex.micro.transfer.MessageDispatchTask;
import com.telderex.micro.transfer.SendBytesTask;
import com.telderex.micro.common.LoggerInitializer;
import com.telderex.micro.common.PacketParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class BridgeClient {

    public interface Callback {
    }

    /**
     * Keeps connect from binding twice. It is set before bindService and cleared when binding
     * fails or the service disconnects.
     */
    public volatile boolean connecting = false;
    public Callback callback;
    public Context context;
    /**
     * Null until the service connects and again after it disconnects; send returns false while it
     * is null.
     */
    public BridgeInterface bridge;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            int level = LoggerInitializer.LOG_LEVEL;
            BridgeInterface b = BridgeInterface.Stub.asInterface(iBinder);
            try {
                // The listener is added before bridge is set. If registration throws, the error is
                // only printed and the binder is still stored and used for sends.
                b.addListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            bridge = b;
            Callback current = callback;
            if (current != null) {
                // The cast assumes the callback is always a BridgeSession; any other Callback
                // throws ClassCastException here.
                BridgeSession session = (BridgeSession) current;
                level = LoggerInitializer.LOG_LEVEL;
                // Hand every frame queued before the connection to the session's handler
                synchronized (session.pending) {
                    // The pending queue is an ArrayDeque, which is not thread-safe, so it is
                    // drained while holding its monitor. Each frame becomes its own SendBytesTask,
                    // posted in queue order.
                    byte[] task;
                    while ((task = session.pending.poll()) != null) {
                        session.handler.post(new SendBytesTask(session, task));
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            int level = LoggerInitializer.LOG_LEVEL;
            // Clearing this first is required: connect does nothing while it is true, so without
            // it the rebind below would never start.
            connecting = false;
            // Nulling the binder makes send return false until the new binding connects.
            bridge = null;
            context.unbindService(connection);
            BridgeClient.this.connect();
        }
    };

    public OnInvokeListener listener = new OnInvokeListener.Stub() {
        @Override
        public void onReceiveData(byte[] receivedData) {
            Callback current = callback;
            if (current != null) {
                BridgeSession session = (BridgeSession) current;
                StringBuilder builder = new StringBuilder();
                if (receivedData != null) {
                    for (int i = 0; i < receivedData.length; i++) {
                        builder.append(Integer.toHexString(receivedData[i] & 0xff)).append(" ");
                    }
                }
                int level = LoggerInitializer.LOG_LEVEL;

                // Frames are handled only after the session's start has run; earlier frames are
                // dropped.
                if (session.started.get()) {
                    // Copies the 12-byte header, zero-padded if the frame is shorter, and reads it
                    // big-endian. The first two bytes are the frame type, for example 00 03 gives
                    // 3.
                    ByteBuffer headerBuffer = ByteBuffer.wrap(Arrays.copyOf(receivedData, 12));
                    headerBuffer.order(ByteOrder.BIG_ENDIAN);

                    int type = headerBuffer.getShort();

                    // type 3 is an acknowledgement of a frame sent earlier
                    if (type == 3) {
                        ByteBuffer buffer = ByteBuffer.wrap(receivedData);
                        buffer.order(ByteOrder.BIG_ENDIAN);
                        buffer.getShort();

                        // The key is the hex of the second short and the following long, joined by
                        // a dash. Header bytes 00 03 00 1A 00 00 00 00 00 00 01 2C give "1a-12c".
                        // A short with its high bit set is sign-extended, so 0x8000 becomes
                        // "ffff8000".
                        String unformattedExt = Integer.toHexString(buffer.getShort());
                        String timeStamp = Long.toHexString(buffer.getLong());
                        String flowSeqNo = unformattedExt + "-" + timeStamp;
                        byte[] tempData = session.pendingFrames.get(flowSeqNo);
                        // An acknowledgement for an unknown or already acknowledged key does
                        // nothing. A known key removes the stored frame and fires its callback
                        // once with success true.
                        if (tempData != null) {
                            session.pendingFrames.remove(flowSeqNo);
                            ResultCallback resultCallback = session.callbacks.get(flowSeqNo);
                            if (resultCallback != null) {
                                resultCallback.onResult(true, flowSeqNo);
                                session.callbacks.remove(flowSeqNo);
                            }
                        }
                    } else {
                        // Reply with the received header marked as an acknowledgement
                        byte[] ack = Arrays.copyOf(receivedData, 12);
                        // Setting bytes 0 and 1 to 00 03 marks the copy as type 3. Bytes 2 to 11
                        // are kept, and they are what the acknowledgement branch above builds its
                        // key from.
                        byte[] ackType = {(byte) 0, (byte) 3};
                        ack[0] = ackType[0];
                        ack[1] = ackType[1];
                        session.client.send(ack);

                        // The acknowledgement goes out before parsing, so it is sent even if the
                        // parse or the dispatch below does not happen.
                        String[] msg = PacketParser.parseHeader(receivedData);

                        final KeyValue kv = new KeyValue(msg[0], msg[1]);

                        Handler handler = session.handler;
                        if (handler != null) {
                            // The message is handled on the handler thread, not on this binder
                            // thread. With no handler, it is dropped after it has already been
                            // acknowledged.
                            handler.post(new MessageDispatchTask(session, kv));
                        }
                    }
                }
            }
        }
    };

    public BridgeClient(Context context, Callback callback) {
        // Binding through the application context keeps the connection independent of the specific
        // context passed in.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public final void connect() {
        if (!connecting) {
            connecting = true;
            Intent intent = new Intent();
            intent.setAction("com.ralmevex.ls.bridge.BIND_CREATE");
            intent.setPackage("com.ralmevex.ls.bridge");
            // BIND_AUTO_CREATE starts the service if needed, and BIND_ABOVE_CLIENT asks the system
            // to treat it as more important than this app. A false return resets connecting so a
            // later connect can try again.
            if (!context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT)) {
                connecting = false;
                int level = LoggerInitializer.LOG_LEVEL;
            }
        }
    }

    public boolean send(byte[] data) {
        try {
            // Reads the field once into a local, so a disconnect that nulls it cannot strike
            // between the check and the call.
            BridgeInterface current = bridge;
            if (current != null) {
                // Returns the service's own result, or false when not bound or when the remote
                // call throws.
                return current.sendData(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            e.getMessage();
            int level = LoggerInitializer.LOG_LEVEL;
        }
        return false;
    }
}
