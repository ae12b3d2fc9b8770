/*
 * Each constant carries a lowercase label, returned by mimeType; the label is the only data a
 * channel holds.
 */
package com.draletro.adapter.websocket.impl;

/**
 * The three sockets of one websocket connection.
 */
public enum ChannelType {
    Video("video"), Audio("audio"), Control("control");

    private final String label;

    ChannelType(String label) {
        this.label = label;
    }

    /**
     * Name of the channel as logged (also its URL path).
     */
    public String mimeType() {
        return label;
    }
}
