package com.draletro.adapter.xrtc.base.datachannel;

/**
 * Where ControlSender hands each packet it builds.
 */
public interface DataSink<T> {

    void send(T data);
}
