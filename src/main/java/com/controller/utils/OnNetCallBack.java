/*
 * For each request NetWorkUtils calls exactly one of these, after any retries.
 */
package com.controller.utils;

/** Result of NetWorkUtils.httpGetAysnc, on the main thread. */
public interface OnNetCallBack {
    void onSuccess(String rsp);

    void onRetryError(String errorMsg);
}
