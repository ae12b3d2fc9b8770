/*
 * Callback that receives each incoming message as its id and its payload string.
 */
package com.telderex.sdk;

/**
 * 消息接收回调
 */
public interface OnMessageListener {
    void onMessage(String mid, String payload);
}
