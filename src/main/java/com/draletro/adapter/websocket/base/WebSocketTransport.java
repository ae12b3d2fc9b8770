/*
 * Declares a minimal socket transport: a connection-state enum, a listener for open, text, binary,
 * close and error events, and methods to set that listener, send bytes and connect.
 */
package com.draletro.adapter.websocket.base;

/**
 * 基础的封装
 */
public interface WebSocketTransport {
    enum ConnectionState {
        Disconnect, Connecting, Connected
    }

    interface TransportListener {
        void onOpen();

        void onText(String msg);

        void onBinary(byte[] msg);

        void onClose();

        void onError(String error);
    }

    void setListener(TransportListener transportListener);

    void send(byte[] data);

    void connect();
}
