/*
 * One-method callback reporting whether a sent message was acknowledged, with its id.
 */
package com.telderex.micro.channel;

/**
 * Result of a message sent on the channel: acknowledged or timed out, with the message id.
 */
public interface ChannelResultCallback {
    void onResult(boolean success, String id);
}
