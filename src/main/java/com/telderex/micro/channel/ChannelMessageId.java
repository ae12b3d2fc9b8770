/*
 * Plain value pair of a message id and its text, both final and set only by the constructor.
 */
package com.telderex.micro.channel;

/**
 * A channel message: its id ("sequence-timestamp" in hex) and its text.
 */
public class ChannelMessageId {
    public final String id;
    public final String content;

    public ChannelMessageId(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
