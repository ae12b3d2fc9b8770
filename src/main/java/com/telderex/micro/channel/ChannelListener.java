package com.telderex.micro.channel;

/**
 * Listener slot of the game data channel's receiver; the receive tasks deliver messages to the
 * messenger behind it.
 */
public interface ChannelListener {
}
