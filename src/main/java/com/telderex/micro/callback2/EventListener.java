/*
 * Callback interface that reports errors and events, each tagged with an integer code.
 */
package com.telderex.micro.callback2;

/**
 * @Description: 事件监听
 */
public interface EventListener {

    void onError(int code, String error);

    void onEvent(int code, String message);
}
