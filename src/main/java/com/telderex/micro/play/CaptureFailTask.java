/*
 * Reports a failed capture: delivers code 2 without a bitmap through the holder, which passes only
 * the first result on.
 */
package com.telderex.micro.play;

public class CaptureFailTask implements Runnable {
    public final PlaySession.CaptureCallbackHolder callback;
    public CaptureFailTask(PlaySession.CaptureCallbackHolder callback) {
        this.callback = callback;
    }
    @Override public void run() {
        callback.deliver(2, null);
    }
}
