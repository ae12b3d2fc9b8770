/*
 * Runnable that expires one request. If its key still has a pending frame, the frame is dropped,
 * and while the session is started, the stored ResultCallback gets onResult(false, key) and is
 * removed. If the frame is already gone, nothing happens.
 */
package com.telderex.micro.transfer;

import com.telderex.bridge.BridgeSession;
import com.telderex.micro.model.KeyValue;
import com.telderex.micro.model.ResultCallback;

public class ResultTimeoutTask implements Runnable {

    public final BridgeSession owner;

    public final KeyValue requestKey;

    public ResultTimeoutTask(BridgeSession owner, KeyValue requestKey) {
        this.owner = owner;
        this.requestKey = requestKey;
    }

    @Override
    public void run() {
        final String key = this.requestKey.key;
        if (owner.pendingFrames.get(key) != null) {
            owner.pendingFrames.remove(key);
            if (owner.started.get()) {
                ResultCallback callback = owner.callbacks.get(key);
                if (callback != null) {
                    callback.onResult(false, key);
                    owner.callbacks.remove(key);
                }
            }
        }
    }
}
