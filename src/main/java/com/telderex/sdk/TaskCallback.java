/*
 * Generic callback that carries a result code and a result value whose type the caller chooses.
 */
package com.telderex.sdk;

/**
 * 异步任务结果回调，code 为 0 表示成功
 */
public interface TaskCallback<T> {
    void onResult(int code, T result);
}
