/*
 * One-method callback handed each incoming message as a KeyValue.
 */
package com.telderex.micro.model;

/**
 * Receives a message from the bridge as its "sequence-timestamp" key and its text.
 */
public interface MessageCallback {
    void onMessage(KeyValue message);
}
