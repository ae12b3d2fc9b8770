/*
 * Owns one bridge connection plus the queues and callback tables its frames pass through. start
 * runs at most once: it creates the BridgeClient with this session as its callback, begins binding
 * and creates a handler thread on which send and dispatch tasks run. pending is drained to that
 * handler when the service connects. pendingFrames and callbacks are keyed by the header key that
 * the acknowledgement path looks up.
 */
package com.telderex.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.telderex.micro.model.MessageCallback;
import com.telderex.micro.model.ResultCallback;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BridgeSession implements BridgeClient.Callback {

    public Context context;

    public AtomicBoolean started = new AtomicBoolean(false);
    public BridgeClient client;
    public MessageCallback session;
    public Handler handler;

    public final ArrayDeque<byte[]> pending = new ArrayDeque<>();

    public final Map<String, byte[]> pendingFrames = new ConcurrentHashMap<>();

    public final Map<String, ResultCallback> callbacks = new ConcurrentHashMap<>();


    public BridgeSession(Context context) {
        this.context = context;
    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            client = new BridgeClient(context, this);
            client.connect();
            // A handler already assigned before start is kept, and no thread is created.
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("message");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }
    }
}
