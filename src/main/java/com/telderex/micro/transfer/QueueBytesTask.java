/*
 * Runnable that sends bytes through the session client. If send reports failure, it adds the bytes
 * to the session's pending list while holding that list's lock.
 */
package com.telderex.micro.transfer;

import com.telderex.bridge.BridgeSession;

public class QueueBytesTask implements Runnable {

    public final BridgeSession owner;

    public final byte[] data;

    public QueueBytesTask(BridgeSession owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        // 发送失败时放入待发送队列
        if (!owner.client.send(data)) {
            synchronized (owner.pending) {
                owner.pending.add(data);
            }
        }
    }
}
