/*
 * Adapts a SendListener to ChannelResultCallback and forwards each result on the calling thread.
 * When the listener is null, results are dropped.
 */
package com.telderex.micro.message3;

import com.telderex.micro.channel.ChannelResultCallback;
import com.telderex.sdk.SendListener;

public class ChannelCallback implements ChannelResultCallback {

    private final SendListener listener;

    public ChannelCallback(SendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, String reply) {
        if(listener != null) {
            listener.onResult(success, reply);
        }
    }
}
