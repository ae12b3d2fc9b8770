/*
 * Splits an SDK request's outcome by reply code and by whether any reply arrived, so callers can
 * handle server refusals apart from network failures.
 */
package com.game.usdk.xutils.http.net;

/**
 * Result of an SDK request: onSuccess when the reply's code is 1, onError for another code,
 * onNetError when no reply came.
 */
public interface SDKNetworkCallback {
    void onSuccess(int code, String msg, String data);

    void onError(int code, String msg, String data);

    void onNetError(String msg);
}
