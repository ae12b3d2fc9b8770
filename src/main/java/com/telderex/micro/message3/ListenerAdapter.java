/*
 * Holds its ChannelMessenger in a final field and adds no behaviour. Code holding the adapter
 * reaches the messenger through outer.
 */
package com.telderex.micro.message3;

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
}
