package com.telderex.micro.channel;

/**
 * Listener of the messages that arrive on the game data channel.
 */
public interface ChannelListener {
    void onMessageReceived(String message);
}
