/*
 * Implements the same YiKeMessenger contract over a bridge session owned by a process-wide
 * YiKeClient. init lazily creates that client, starts its BridgeSession and routes incoming
 * key/value messages to the OnMessageListener. sendMessage frames the text with a 12-byte header,
 * queues it on the session's handler and arms a 20-second result timeout. release tears the
 * session down once and forgets the client, after which sendMessage returns null.
 */
package com.telderex.micro.message3;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.ralmevex.ls.bridge.BridgeInterface;
import com.telderex.client.YiKeClient;
import com.telderex.bridge.BridgeClient;
import com.telderex.bridge.BridgeSession;
import com.telderex.micro.model.MessageCallback;
import com.telderex.micro.model.KeyValue;
import com.telderex.micro.common.LoggerInitializer;
import com.telderex.micro.common.PacketParser;
import com.telderex.micro.transfer.QueueBytesTask;
import com.telderex.micro.transfer.ResultTimeoutTask;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeMessenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DefaultMessenger implements YiKeMessenger {

    public YiKeClient client;

    public OnMessageListener listener;

    @Override
    public void init(Context context, OnMessageListener listener) {
        // Double-checked locking creates the shared YiKeClient at most once even when several
        // threads call init.
        if (YiKeClient.sInstance == null) {
            synchronized (YiKeClient.class) {
                if (YiKeClient.sInstance == null) {
                    YiKeClient.sInstance = new YiKeClient(context);
                }
            }
        }
        YiKeClient yiKeClient = client = YiKeClient.sInstance;
        this.listener = listener;
        MessageCallback messageListener = new MessageCallback() {

            @Override
            public void onMessage(KeyValue message) {
                // Unwraps the KeyValue into the key and value that the listener expects.
                DefaultMessenger.this.listener.onMessage(message.key, message.value);
            }

        };
        BridgeSession bridgeClient = yiKeClient.bridgeClient;
        bridgeClient.start();
        bridgeClient.session = messageListener;
    }

    @Override
    public void release() {
        listener = null;
        if (client == null) {
            return;
        }
        BridgeSession bridgeClient = client.bridgeClient;
        int logLevel = LoggerInitializer.LOG_LEVEL;
        // compareAndSet lets only the first release after a start perform the teardown; later
        // calls go straight to clearing client.
        if (bridgeClient.started.compareAndSet(true, false)) {
            BridgeClient session = bridgeClient.client;
            if (session != null) {
                BridgeInterface bridge = session.bridge;
                if (bridge != null) {
                    try {
                        // Unregisters the remote listener before unbinding; a RemoteException is
                        // only printed, so the teardown continues.
                        bridge.removeListener(session.listener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                session.connecting = false;
                session.bridge = null;
                session.context.unbindService(session.connection);
                bridgeClient.client = null;
            }
            Handler handler = bridgeClient.handler;
            if (handler != null) {
                // Quitting the looper discards its queued messages, so pending send and timeout
                // tasks do not run.
                handler.getLooper().quit();
                bridgeClient.handler = null;
            }
            synchronized (bridgeClient.pending) {
                bridgeClient.pending.clear();
            }
            bridgeClient.pendingFrames.clear();
            bridgeClient.callbacks.clear();
            // Clearing the frames, callbacks and session handler leaves nothing to answer for
            // sends that were in flight.
            bridgeClient.session = null;
        }
        client = null;
    }

    @Override
    public String sendMessage(String message, SendListener listener) {
        YiKeClient yiKeClient = client;
        if(yiKeClient != null) {
            MessengerCallback callback = new MessengerCallback(listener);
            BridgeSession bridgeClient = yiKeClient.bridgeClient;
            bridgeClient.start();
            byte[] data;
            // The lock on PacketParser.class keeps the increment, the header write and the
            // wraparound together across concurrent senders.
            synchronized (PacketParser.class) {
                PacketParser.sequence++;
                byte[] bytes = message.getBytes();
                // header: type, sequence and timestamp, then the payload
                ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 12);
                buffer.order(ByteOrder.BIG_ENDIAN);
                buffer.putShort((short) 1);
                buffer.putShort(PacketParser.sequence);
                buffer.putLong(System.currentTimeMillis());
                buffer.put(bytes);
                // Once 32767 is sent the counter drops to 16383, so later frames carry 16384 to
                // 32767 and the value never passes 32767.
                if (PacketParser.sequence == 32767) {
                    PacketParser.sequence = 16383;
                }
                data = buffer.array();
            }
            String[] header = PacketParser.parseHeader(data);
            KeyValue entry = new KeyValue(header[0], header[1]);
            int logLevel = LoggerInitializer.LOG_LEVEL;
            // The send runs on the session handler's thread. The frame and callback are stored
            // under the header key so the result or the ResultTimeoutTask, posted 20000 ms later,
            // can find them.
            bridgeClient.handler.post(new QueueBytesTask(bridgeClient, data));
            bridgeClient.pendingFrames.put(entry.key, data);
            bridgeClient.callbacks.put(entry.key, callback);
            bridgeClient.handler.postDelayed(new ResultTimeoutTask(bridgeClient, entry), 20000L);
            return entry.key;
        }
        return null;
    }

}
