/*
 * Callback that reports whether a message was sent, together with that message's id.
 */
package com.telderex.sdk;

/**
 * 消息发送结果回调
 */
public interface SendListener {
    void onResult(boolean success, String mid);
}
