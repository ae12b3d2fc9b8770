/*
 * Receives connection events and per-channel data from the WebSocket stream channels.
 */
package com.draletro.adapter.websocket.impl;

public interface StreamCallback {

    void onChannelOpen();

    void onControlData(byte[] data);

    void onConnected(int i);

    void onAudioData(byte[] data);

    void onClosed(int i);

    void onVideoData(byte[] data);

}
