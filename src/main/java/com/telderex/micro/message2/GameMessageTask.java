/*
 * Hands one parsed channel frame to the app's OnMessageListener on the main thread, through the
 * receiver's ChannelListener, and records a "message_receive" event. It works the same way as
 * ForwardMessageTask but is queued for game-data frames.
 */
package com.telderex.micro.message2;

import com.telderex.micro.channel.ChannelListener;
import com.telderex.micro.channel.ChannelMessageId;
import com.telderex.micro.message3.ListenerAdapter;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;

public class GameMessageTask implements Runnable {
    public final GameDataReceiver receiver;
    public final ChannelMessageId message;
    @Override
    public void run() {
        // listenerHolder is read when the task runs, so the listener current at that moment gets
        // the message. With no listener, or a null message, the frame is dropped without error.
        final ChannelListener l = receiver.listenerHolder;
        if (l != null) {
            // An available listener.
            final OnMessageListener listenerLocalVariable = ((ListenerAdapter) l).outer.listener;
            final ChannelMessageId data = message;
            if (listenerLocalVariable != null && data != null) {
                listenerLocalVariable.onMessage(data.id, data.content);
                EventTrack.event("message_receive");
            }
        }
    }

    public GameMessageTask(GameDataReceiver receiver, ChannelMessageId message) {
        this.receiver = receiver;
        this.message = message;
    }
}
