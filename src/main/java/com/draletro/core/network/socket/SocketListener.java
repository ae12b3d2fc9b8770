/*
 * Callbacks that a socket implementation calls as its connection moves through connecting,
 * connected, error and closed, and as frames arrive.
 */
package com.draletro.core.network.socket;

/**
 * Events of a signalling socket, handed to its network logic.
 */
public interface SocketListener {
    void onConnecting();

    void onConnected();

    /** The connect attempt failed. */
    void onError(String errMsg);

    void onClosed(int code, String reason, boolean remote);

    /** A received frame (byte[] for binary frames). */
    void onMessage(Object message);
}
