/*
 * Splits a packet into a "sequence-timestamp" hex label and its text payload. It reads a
 * big-endian layout: 2 skipped bytes, a 2-byte sequence, an 8-byte timestamp, and the rest as
 * content.
 */
package com.telderex.micro.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 包数据解析器
 *
 * 解释：
 * String[]{0}：序号与时间戳的十六进制组合
 * String[]{1}：封装包的数据
 */
public class PacketParser {

    public static short sequence = 0x3fff;

    public static String[] parseHeader(byte[] packet) {
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // 跳过包头
        buffer.getShort();
        short sequence = buffer.getShort();
        long timestamp = buffer.getLong();
        String type = Integer.toHexString(sequence) + "-" + Long.toHexString(timestamp);
        // The payload length is the total minus the 12 header bytes (2+2+8). Input shorter than 12
        // bytes gives a negative size and throws.
        byte[] content = new byte[packet.length - 12];
        buffer.get(content);
        return new String[]{type, new String(content)};
    }
}
