/*
 * Generic result callback: a result string on success, a message on failure.
 */
package com.draletro.play.api;

public interface OnResultCallBack {
    void onSuccess(String result);

    void onFailed(String msg);
}
