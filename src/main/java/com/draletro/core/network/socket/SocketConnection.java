package com.draletro.core.network.socket;

import com.draletro.core.network.api.NetworkConfig;

/**
 * Transport abstraction for the socket channel.
 *
 * <p>Implementations own lifecycle (connect / reconnect / release) and
 * report connection state transitions through the attached
 * {@link SocketListener}.
 */
public interface SocketConnection {

    /**
     * Replaces any previous listener; state callbacks go only to the most recently set one.
     */
    void setListener(SocketListener listener);

    /**
     * Queues {@code data} for asynchronous delivery on the networking
     * worker thread. Safe to call from any thread; the actual write
     * happens off the caller thread. Dropped with a log entry if the channel
     * is not in {@link NetworkConfig.SocketState#CONNECTED CONNECTED}.
     */
    void send(Object data);

    /** Starts the initial connection attempt. Returns whether the attempt was dispatched. */
    boolean connect();

    /** Reconnects to the endpoint. Returns whether a connection attempt was scheduled. */
    boolean resume();

    /** Fully tears down the connection and releases all resources. */
    void release();

    /** Marks the connection as released ahead of {@link #release()}. */
    void readyRelease();

    /** Endpoint URL including session parameters and device metadata. */
    String buildUrl();

    /**
     * Returns the current transition state without waiting for pending connect or close work.
     */
    NetworkConfig.SocketState getStatus();
}
