package com.telderex.micro.message3;

import android.text.TextUtils;

import com.telderex.micro.channel.ChannelListener;

/**
 * Channel listener of a {@link ChannelMessenger}; the receive tasks reach the messenger's
 * listener through {@link #outer}.
 */
public class ListenerAdapter implements ChannelListener {
    public final ChannelMessenger outer;

    public ListenerAdapter(ChannelMessenger outer) {
        this.outer = outer;
    }

    @Override
    public void onMessageReceived(String message) {
        // Empty messages are dropped, as are any arriving after release clears the listener.
        if (!TextUtils.isEmpty(message) && outer.listener != null) {
            outer.listener.onMessage(null, message);
        }
    }
}
