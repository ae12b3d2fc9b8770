/*
 * One-method callback that reports how SDK initialisation ended, as a code and a text.
 */
package com.telderex.sdk;

/**
 * SDK初始化结果回调，code 为 0 表示成功
 */
public interface InitCallback {
    void onResult(int code, String msg);
}
