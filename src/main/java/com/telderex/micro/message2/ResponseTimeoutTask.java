/*
 * Fails a pending outgoing request that never got an acknowledgement by reporting false to its
 * callback, using message.id as the pending-request key.
 */
package com.telderex.micro.message2;

import com.telderex.micro.channel.ChannelMessageId;
import com.telderex.micro.channel.ChannelResultCallback;

public class ResponseTimeoutTask implements Runnable {
    public final GameDataReceiver receiver;
    public final ChannelMessageId message;
    @Override
    public void run() {
        // Whichever runs first, the acknowledgement in GameDataReceiver or this task, removes the
        // request, and the other then finds nothing. A callback therefore gets at most one result.
        byte[] pending = receiver.pendingRequests.get(message.id);
        if (pending != null) {
            receiver.pendingRequests.remove(message.id);
            // 核验后面逻辑是否允许
            if (receiver.listening.get()) {
                GameDataReceiver gameDataReceiver = receiver;
                String idKey = message.id;
                ChannelResultCallback callback = gameDataReceiver.pendingCallbacks.get(idKey);
                if (callback != null) {
                    callback.onResult(false, idKey);
                    gameDataReceiver.pendingCallbacks.remove(idKey);
                }
            }
        }
    }

    public ResponseTimeoutTask(GameDataReceiver receiver, ChannelMessageId message) {
        this.receiver = receiver;
        this.message = message;
    }
}
