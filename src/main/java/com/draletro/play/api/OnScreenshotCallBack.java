/*
 * Screenshot callback: image bytes on success, a message on failure.
 */
package com.draletro.play.api;

public interface OnScreenshotCallBack {
    void onSuccess(byte[] data);

    void onFailed(String msg);
}
