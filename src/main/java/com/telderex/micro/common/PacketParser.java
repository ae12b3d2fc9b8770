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
        ByteBuffer buffer1 = ByteBuffer.wrap(packet);
        buffer1.order(ByteOrder.BIG_ENDIAN);
        // 跳过包头
        buffer1.getShort();
        short sequence = buffer1.getShort();
        long timestamp = buffer1.getLong();
        String type = Integer.toHexString(sequence) + "-" + Long.toHexString(timestamp);
        byte[] content = new byte[packet.length - 12];
        buffer1.get(content);
        return new String[]{type, new String(content)};
    }
}
