package com.telderex.micro.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 帧解析器
 */
public class FrameParser {
    /**
     * Sequence number of the last message the channel messenger sent; parse does not touch it.
     */
    public static short sequence;

    /**
     * parse the byte array into key-message pairs.
     *
     * @return 标识与消息内容，长度不足时为 null
     */
    public static String[] parse(byte[] payload) {
        // 12-byte header: type 2, key 2, seq 8; anything after it is the message.
        if (payload.length < 12) { // type 2B, key 2B, seq 8B
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        buffer.order(ByteOrder.BIG_ENDIAN);

        buffer.getShort();
        short key = buffer.getShort();
        long seq = buffer.getLong();

        // Sign extension applies: key 0xFFFF is -1 and prints as "ffffffff"; key 0x1A with seq
        // 0x2B gives "1a-2b".
        String uuid = Integer.toHexString(key) + "-" + Long.toHexString(seq);
        byte[] messageBytes = new byte[payload.length - 12];
        buffer.get(messageBytes);
        // Decoded with the platform default charset.
        return new String[]{uuid, new String(messageBytes)};
    }

}
