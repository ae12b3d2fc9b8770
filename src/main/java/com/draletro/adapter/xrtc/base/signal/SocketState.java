/*
 * Three states of the signaling socket; ordinal() follows the declared order, so Disconnect is 0.
 */
package com.draletro.adapter.xrtc.base.signal;

/**
 * Lifecycle of the signaling socket.
 */
public enum SocketState {
    Disconnect, Connecting, Connected
}
