/*
 * Wraps a StreamCallback so that events reach it only while the gate is open. Either close() or
 * the first onClosed shuts the gate, after which every callback is dropped. compareAndSet makes
 * sure onClosed is forwarded at most once.
 */
package com.draletro.adapter.websocket.impl;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CallbackGate implements StreamCallback {
    private final StreamCallback delegate;
    private final AtomicBoolean closed;
    private final AtomicInteger count = new AtomicInteger(0);

    public CallbackGate(StreamCallback streamCallback) {
        this.delegate = streamCallback;
        closed = new AtomicBoolean(false);
    }

    @Override
    public void onChannelOpen() {
        if (!closed.get()) {
            delegate.onChannelOpen();
        }
    }

    /**
     * The count never resets, so only the third call is forwarded. For example, successive calls
     * yield 1, 2, 3, 4, and only 3 passes.
     */
    @Override
    public void onConnected(int i) {
        // Forward only once all three channels are connected
        if (!closed.get() && this.count.incrementAndGet() == 3) {
            delegate.onConnected(i);
        }
    }

    @Override
    public void onControlData(byte[] bArr) {
        if (!closed.get()) {
            delegate.onControlData(bArr);
        }
    }

    /**
     * Closes without notice: unlike onClosed, the delegate is not told.
     */
    public void close() {
        closed.set(true);
    }

    @Override
    public void onClosed(int i) {
        if (closed.compareAndSet(false, true)) {
            delegate.onClosed(i);
        }
    }

    @Override
    public void onAudioData(byte[] bArr) {
        if (!closed.get()) {
            delegate.onAudioData(bArr);
        }
    }

    @Override
    public void onVideoData(byte[] bArr) {
        if (!closed.get()) {
            delegate.onVideoData(bArr);
        }
    }
}
