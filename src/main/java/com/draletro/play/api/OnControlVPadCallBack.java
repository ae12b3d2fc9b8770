/*
 * Result callback for a VPad control request: an index and message on success, a message on
 * failure.
 */
package com.draletro.play.api;

public interface OnControlVPadCallBack {
    void onSuccess(int index, String msg);

    void onFailed(String msg);
}
