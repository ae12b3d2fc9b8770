/*
 * Abstracts a text signalling connection: callers register a SignalListener, connect, send strings
 * and disconnect, and get open, message, failure and close events back.
 */
package com.draletro.adapter.xrtc.base.signal;

public interface SignalSocket
{
    void setListener(SignalListener signalListener);

    void connect();
    void disconnect();
    void send(String msg);

    interface SignalListener
    {
        void onConnected();
        void onMessage(String msg);
        void onFailure(String errorMsg);
        void onClosed();
    }
}
