/*
 * Runnable that hands one KeyValue to the session's MessageCallback. The callback is read when the
 * task runs, so if the session's callback is null by then, nothing is delivered.
 */
package com.telderex.micro.transfer;

import com.telderex.bridge.BridgeSession;
import com.telderex.micro.model.KeyValue;
import com.telderex.micro.model.MessageCallback;

public class MessageDispatchTask implements Runnable {

    public final BridgeSession owner;

    public final KeyValue requestKey;

    public MessageDispatchTask(BridgeSession owner, KeyValue requestKey) {
        this.owner = owner;
        this.requestKey = requestKey;
    }

    @Override
    public void run() {
        MessageCallback callback = owner.session;
        if (callback != null) {
            callback.onMessage(requestKey);
        }
    }
}
