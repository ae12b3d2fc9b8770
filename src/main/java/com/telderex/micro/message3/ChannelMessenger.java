/*
 * Sends string messages as framed packets through the player's input sender and tracks each one
 * until a reply or a timeout. init fetches the shared ChannelClient, starts its GameDataReceiver
 * and installs a ListenerAdapter for incoming data. sendMessage builds a 12-byte header plus the
 * payload, registers the frame and callback under the id parsed from that header, then schedules a
 * ResponseTimeoutTask. After release, sendMessage returns null.
 */
package com.telderex.micro.message3;

import android.content.Context;

import com.telderex.micro.tools.AppExecutors;
import com.draletro.player.PlayerManager;
import com.telderex.micro.channel.ChannelClient;
import com.telderex.micro.channel.ChannelListener;
import com.telderex.micro.channel.ChannelMessageId;
import com.telderex.micro.message2.GameDataReceiver;
import com.telderex.micro.message2.ResponseTimeoutTask;
import com.telderex.micro.packet.FrameParser;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeMessenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChannelMessenger implements YiKeMessenger {

    public ChannelClient channel;
    
    public OnMessageListener listener;

    @Override
    public void init(Context context, OnMessageListener listener) {
        ChannelClient client = channel = ChannelClient.getInstance(context, null);
        this.listener = listener;
        ChannelListener channelListener = new ListenerAdapter(this);
        GameDataReceiver receiver = client.receiver;
        receiver.startListening();
        receiver.listenerHolder = channelListener;
    }

    @Override
    public void release() {
        listener = null;
        if(channel != null) {
            channel.release();
            channel = null;
        }
    }

    @Override
    public String sendMessage(String message, SendListener listener) {
        ChannelClient client = channel;
        if(client != null) {
            ChannelCallback callback = new ChannelCallback(listener);
            GameDataReceiver receiver = client.receiver;
            receiver.startListening();
            byte[] data;
            // Locking on FrameParser.class makes the increment, its use in the header and the
            // wraparound one step for every sender sharing this counter.
            synchronized (FrameParser.class) {
                FrameParser.sequence++;
                byte[] bytes = message.getBytes();
                // header: type, sequence and timestamp, then the payload
                ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 12);
                buffer.order(ByteOrder.BIG_ENDIAN);
                buffer.putShort((short) 2);
                buffer.putShort(FrameParser.sequence);
                buffer.putLong(System.currentTimeMillis());
                buffer.put(bytes);
                // After 16383 is sent the counter resets to 0, so the next frame carries 1.
                if (FrameParser.sequence == 16383) {
                    FrameParser.sequence = 0;
                }
                data = buffer.array();
            }
            String[] header = FrameParser.parse(data);
            ChannelMessageId messageId = new ChannelMessageId(header[0], header[1]);
            PlayerManager.getInstance().getInputSender().sendPacket(data);
            // The frame and callback are keyed by the parsed id so that the receiver or the
            // timeout task can find them.
            receiver.pendingRequests.put(messageId.id, data);
            receiver.pendingCallbacks.put(messageId.id, callback);
            AppExecutors.mainThread().execute(new ResponseTimeoutTask(receiver, messageId), 10000);
            EventTrack.event("message_send");
            return messageId.id;
        }
        return null;
    }

}
