/*
 * Callback that signals success with no data, or failure with a message string.
 */
package com.draletro.play.api;

public interface BaseCallBack {
    void onSuccess();

    void onFailed(String msg);
}
