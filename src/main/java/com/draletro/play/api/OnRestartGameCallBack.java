/*
 * Restart callback: success carries no data, failure carries a message.
 */
package com.draletro.play.api;

public interface OnRestartGameCallBack {
    void onSuccess();

    void onFailed(String msg);
}
