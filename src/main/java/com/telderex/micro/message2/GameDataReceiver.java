/*
 * Picks channel frames out of raw game data and handles both sides of a request and
 * acknowledgement exchange. A frame starts with a 12-byte big-endian header: a 2-byte type, a
 * 2-byte request id and an 8-byte serial number. Types 1 and 2 are incoming requests; each is
 * acknowledged at once by echoing its header with type 3, then parsed and delivered on the main
 * thread. Type 3 acknowledges a request this side sent and completes its callback. Forwarded
 * messages skip framing, and nothing is handled until startListening registers both listeners.
 */
package com.telderex.micro.message2;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.BEForwardListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.player.PlayerManager;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.channel.ChannelListener;
import com.telderex.micro.channel.ChannelMessageId;
import com.telderex.micro.channel.ChannelResultCallback;
import com.telderex.micro.packet.FrameParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameDataReceiver {
    public AtomicBoolean listening = new AtomicBoolean(false);
    /**
     * Keyed as "<request id hex>-<serial hex>". An entry stays until a matching type-3 frame or a
     * timeout removes it, and only keys found here have their callback completed.
     */
    public final Map<String, byte[]> pendingRequests = new ConcurrentHashMap<>();
    public final Map<String, ChannelResultCallback> pendingCallbacks = new ConcurrentHashMap<>();
    public ChannelListener listenerHolder;
    public OnGameDataListener gameDataListener = new OnGameDataListener() {
        @Override
        public void onGameData(byte[] buffer) {
            // Frames shorter than 12 bytes, or with a type other than 1, 2 or 3, are dropped here.
            if (!listening.get()) return;
            // message types 1, 2 and 3 are channel messages
            boolean parsed = false;
            if (buffer.length >= 12) {
                ByteBuffer header = ByteBuffer.wrap(Arrays.copyOf(buffer, 12));
                header.order(ByteOrder.BIG_ENDIAN);
                short type = header.getShort();
                parsed = type == 1 || type == 2 || type == 3;
            }
            if (!parsed) return;
            boolean isRespond = false;
            if (buffer.length >= 12) {
                ByteBuffer header = ByteBuffer.wrap(Arrays.copyOf(buffer, 12));
                header.order(ByteOrder.BIG_ENDIAN);
                isRespond = header.getShort() == 3;
            }
            if (isRespond) { // It's response.
                ByteBuffer wrapper = ByteBuffer.wrap(buffer);
                wrapper.order(ByteOrder.BIG_ENDIAN);
                wrapper.getShort(); // skip the message type
                short gameRequestId = wrapper.getShort();
                long messageSn = wrapper.getLong();
                // Example: request id 0x0001 with serial 0x2a gives the key "1-2a". A negative id
                // is widened to int first, so -1 gives "ffffffff".
                String idKey = Integer.toHexString(gameRequestId) + "-" + Long.toHexString(messageSn);
                byte[] pending = pendingRequests.get(idKey);
                if (pending != null) {
                    // The request is removed before the callback runs, so a duplicate
                    // acknowledgement finds nothing and cannot complete the callback twice.
                    pendingRequests.remove(idKey);
                    ChannelResultCallback callback = pendingCallbacks.get(idKey);
                    if (callback != null) {
                        callback.onResult(true, idKey);
                        pendingCallbacks.remove(idKey);
                    }
                }
            } else { // It's request. We need to respond it.
                PlayerManager.InputSender inputSender = PlayerManager.getInstance().getInputSender();
                // the response is the request's header with the type set to 3
                byte[] responseBuffer;
                if (buffer.length < 12) {
                    responseBuffer = new byte[0];
                } else {
                    byte[] copy = Arrays.copyOf(buffer, 12);
                    byte[] respondByte = new byte[]{0x00, 0x03};
                    copy[0] = respondByte[0];
                    copy[1] = respondByte[1];
                    responseBuffer = copy;
                }
                // The acknowledgement goes out before the payload is parsed, so the sender is
                // answered even when FrameParser returns null and nothing is delivered.
                inputSender.sendPacket(responseBuffer);

                String[] parts = FrameParser.parse(buffer);
                if (parts != null) {
                    // parts[0] becomes the message id and parts[1] its content.
                    ChannelMessageId id = new ChannelMessageId(parts[0], parts[1]);
                    AppExecutors.mainThread().execute(new GameMessageTask(GameDataReceiver.this, id));
                }
            }
        }
    };
    public BEForwardListener forwardListener = new BEForwardListener() {
        @Override
        public void onMessage(final String forMsg) {
            if (!listening.get()) return;
            // Forwarded text gets the fixed id "from BE forward" and is never acknowledged.
            ChannelMessageId id = new ChannelMessageId("from BE forward", forMsg);
            AppExecutors.mainThread().execute(new ForwardMessageTask(GameDataReceiver.this, id));
        }
    };

    public void startListening() {
        // compareAndSet ensures that repeated calls register the two listeners only once.
        if (!listening.compareAndSet(false, true)) return;
        APPListenerHelper.getInstance().addOnGameDataListener(gameDataListener);
        APPListenerHelper.getInstance().addOnBEForwardListener(forwardListener);
    }
}
