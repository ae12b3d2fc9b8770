/*
 * Callback that receives one item of type T on each onData call.
 */
package com.draletro.adapter.xrtc.base.datachannel;

public interface DataListener<T> {

    void onData(T data);
}
