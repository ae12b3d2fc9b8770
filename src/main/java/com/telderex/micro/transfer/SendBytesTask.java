/*
 * Runnable that sends bytes through the session client once and ignores the result, unlike
 * QueueBytesTask, which keeps failed data.
 */
package com.telderex.micro.transfer;

import com.telderex.bridge.BridgeSession;

public class SendBytesTask implements Runnable {

    public final BridgeSession owner;

    public final byte[] data;

    public SendBytesTask(BridgeSession owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        owner.client.send(data);
    }
}
