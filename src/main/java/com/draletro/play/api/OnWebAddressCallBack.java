/*
 * Callback that returns a web address string on success, or a message on failure.
 */
package com.draletro.play.api;

public interface OnWebAddressCallBack {
    void onSuccess(String address);

    void onFailed(String msg);
}
