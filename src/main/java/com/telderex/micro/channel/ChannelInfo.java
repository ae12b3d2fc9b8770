/*
 * Pairs a channel name with a map of extra fields. The map is kept as passed, so the caller's
 * later edits show through.
 */
package com.telderex.micro.channel;

import java.util.Map;

/**
 * Channel read from the installed apk: the channel name and its other fields.
 */
public class ChannelInfo {
    public final String channel;
    public final Map<String, String> extra;

    public ChannelInfo(String channel, Map<String, String> extra) {
        this.channel = channel;
        this.extra = extra;
    }
}
