/*
 * Builds the byte arrays for outgoing messages, one static method per message kind. Most builders
 * fill a payload ByteBuffer, usually big-endian and opening with a 4-byte id. They then pass it to
 * wrapPacket, which puts an 8-byte little-endian header in front: the type, the payload length
 * plus 4, and the payload length. The string, empty-header, zero-payload and one-payload builders
 * write their own 4-byte header instead. Several builders stamp the static sequence counter, which
 * each such call advances and resetSequence returns to zero, together with the current wall-clock
 * time.
 */
package com.draletro.core.controlstreamer;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.utils.ByteOrderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCreator {
    /**
     * Shared by every builder that stamps a sequence; the post-increment means the first packet
     * after a reset carries 0, the next 1, and so on.
     */
    private static int sequence = 0;
    /**
     * Copies the whole backing array, so capacity rather than position sets the length: bytes a
     * builder allocates but never writes go out as zeros. For example, an 8-byte payload yields 16
     * bytes: the type, 12 as a short, 8 as an int, then the payload.
     */
    private static ByteBuffer wrapPacket(short type, ByteBuffer data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.capacity() + 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(type);
        // The length is narrowed to a short, so a payload over 32763 bytes wraps this field
        // negative.
        buffer.putShort((short)(data.capacity() + 4));
        buffer.putInt(data.capacity());
        buffer.put(data.array());
        return buffer;
    }
    public static void resetSequence() {
        sequence = 0;
    }

    /**
     * Payload is the id 48 and the mode byte: 5 bytes, 13 after wrapping.
     */
    public static byte[] createModePacket(byte mode) {
        ByteBuffer data = ByteBuffer.allocate(5);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(48);
        data.put(mode);
        return wrapPacket((short) 0x0206, data).array();
    }

    /**
     * 21-byte payload, filled exactly: id, length byte, pair as a 4-byte int, then sequence and
     * time.
     */
    public static byte[] createPairPacket(byte length, byte pair){
        ByteBuffer data = ByteBuffer.allocate(21);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(5);
        // Unsigned length plus one, narrowed back to a byte, so 4 becomes 5 and 255 wraps to 0.
        data.put((byte)((length & 0xFF) + 1)); // Length
        data.putInt(pair & 0xFF); // Pair
        // Sequence and time pass through ByteOrderUtils.reverseBytes before a big-endian write, as
        // in the config, codec and bitrate builders, whereas the header, layout and flag builders
        // write them unconverted.
        data.putInt(ByteOrderUtils.reverseBytes(sequence++));
        data.putLong(ByteOrderUtils.reverseBytes(System.currentTimeMillis()));
        return wrapPacket((short) 0x0206, data).array();
    }

    /**
     * Four bytes and two shorts sit between the id and the sequence and time, filling exactly 24
     * bytes.
     */
    public static byte[] createConfigPacket(byte c1,byte c2,byte c3, byte c4, short s1, short s2){
        ByteBuffer data = ByteBuffer.allocate(24);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x23);
        data.put(c1);
        data.put(c2);
        data.put(c3);
        data.put(c4);
        data.putShort(s1);
        data.putShort(s2);
        data.putInt(ByteOrderUtils.reverseBytes(sequence++));
        data.putLong(ByteOrderUtils.reverseBytes(System.currentTimeMillis()));
        return wrapPacket((short) 0x0206, data).array();
    }

    /**
     * Same 24-byte layout as createConfigPacket, with a zero byte before the three config bytes.
     */
    public static byte[] createConfigPacketShort(byte c1, byte c2, byte c3, short s1, short s2){
        ByteBuffer data = ByteBuffer.allocate(24);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x23);
        data.put((byte)0);
        data.put(c1);
        data.put(c2);
        data.put(c3);
        data.putShort(s1);
        data.putShort(s2);
        data.putInt(ByteOrderUtils.reverseBytes(sequence++));
        data.putLong(ByteOrderUtils.reverseBytes(System.currentTimeMillis()));
        return wrapPacket((short) 0x0206, data).array();
    }

    public static byte[] createFloatVectorPacket(float x, float y, float z) {
        ByteBuffer data = ByteBuffer.allocate(20);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x25);
        data.putShort((short)0x0000);
        data.put((byte)0x04);
        data.put((byte)12);
        // y goes on the wire before x, then z, which differs from the parameter order; the 20
        // bytes are filled exactly.
        data.putFloat(y);
        data.putFloat(x);
        data.putFloat(z);

        return wrapPacket((short) 0x0206, data).array();
    }

    /**
     * Id 0x40 then the value as a big-endian int; 16 bytes after wrapping under type 0x0401.
     */
    public static byte[] createIntPacket(int value) {
        ByteBuffer data = ByteBuffer.allocate(8);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x40);
        data.putInt(value);
        return wrapPacket((short) 0x0401, data).array();
    }

    /**
     * Width and height are narrowed to shorts, so only their low 16 bits survive: 70000 would go
     * out as 4464.
     */
    public static byte[] createSizePacket(int width, int height) {
        ByteBuffer data = ByteBuffer.allocate(8);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x42);
        data.putShort((short)width);
        data.putShort((short)height);
        return wrapPacket((short) 0x0401, data).array();
    }

    /**
     * Logs the values, then keeps only the low 8 bits of each after the byte cast, so 256 goes out
     * as 0.
     */
    public static byte[] createYUVPacket(int y, int u, int v){
        VIULogger.water(9, "PacketCreator", "createYUVData: y"+ y + ",u"+ u + ",v:"+v);
        ByteBuffer data = ByteBuffer.allocate(7);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x47);
        data.put((byte)y);
        data.put((byte)u);
        data.put((byte)v);
        return wrapPacket((short) 0x0401, data).array();
    }

    /**
     * Field order differs from the parameters: right as a 4-byte int, then bottom, top and left as
     * shorts, then two zero bytes, 16 in all.
     */
    public static byte[] createRectPacket(int top,int left,int right, int bottom){
        ByteBuffer data = ByteBuffer.allocate(16);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x45);
        data.putInt(right);
        data.putShort((short)bottom);
        data.putShort((short)top);
        data.putShort((short)left);
        data.put((byte)0);
        data.put((byte)0);
        return wrapPacket((short)0x0401, data).array();
    }

    /**
     * Unlike most payloads this one is little-endian, so the 8-byte timestamp is written low byte
     * first.
     */
    public static byte[] createTimestampPacket(long timestamp) {

        ByteBuffer data = ByteBuffer.allocate(8);
        data.order(ByteOrder.LITTLE_ENDIAN);

        data.putLong(timestamp);

        return wrapPacket((short)0x0601, data).array();
    }

    /**
     * The fixed fields take exactly 24 bytes (4+8+1+2+2+2+1+2+2) and data follows them; a null
     * data array throws NullPointerException at the allocation.
     */
    public static byte[] createMediaPacket(
            long timestamp, byte controllerNumber, short buttonFlags,
            short leftTrigger, short rightTrigger,
            byte leftStickX, short leftStickY, short rightStickX, byte[] data) {
        ByteBuffer p = ByteBuffer.allocate(24 + data.length);
        p.order(ByteOrder.BIG_ENDIAN);

        p.putInt(0x01);
        p.putLong(timestamp);
        p.put(controllerNumber);
        p.putShort(buttonFlags);
        p.putShort(leftTrigger);
        p.putShort(rightTrigger);
        p.put(leftStickX);
        p.putShort(leftStickY);
        p.putShort(rightStickX);
        p.put(data);

        return wrapPacket((short)0x020A, p).array();
    }

    /**
     * Encodes the string in the default charset; the length field counts the encoded bytes.
     */
    public static byte[] createStringPacket(String data) {
        byte[] bytes = data.getBytes();
        ByteBuffer p = ByteBuffer.allocate(bytes.length + 4);
        p.order(ByteOrder.LITTLE_ENDIAN);

        // Not wrapped: its own header is type 0x0700 and the byte count as a short, both
        // little-endian, so the result is 4 bytes longer than the encoded string.
        p.putShort((short)0x0700);
        p.putShort((short)bytes.length);
        p.put(bytes);

        return p.array();
    }

    /**
     * The buffer is little-endian, so swapEndian(10) lands as bytes 00 00 00 0A, matching the
     * big-endian leading id of other payloads; the 26 bytes are filled exactly.
     */
    public static byte[] createHeaderPacket(short sessionType,byte headerId,byte headerType) {
        ByteBuffer p = ByteBuffer.allocate(26);
        p.order(ByteOrder.LITTLE_ENDIAN);

        p.putInt(swapEndian(10));
        p.put(headerId);
        p.putInt(0);
        p.putShort(sessionType);
        p.put(headerType);
        p.putShort((short) 0x00);
        p.putInt(sequence++);
        p.putLong(System.currentTimeMillis());


        return wrapPacket((short) 0x0206, p).array();

    }

    public static byte[] createFloatArrayPacket(short headerId, byte headerType, float... values) {

        // Room for three floats is made only when headerType is 1, 2 or 4, and the count byte
        // records that 3; any other type gets an 8-byte payload with count 0.
        int len = (headerType == 0x01 || headerType == (byte)0x02 || headerType == (byte)0x04 )?3:0;
        ByteBuffer data = ByteBuffer.allocate(8 + len*4);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x25);
        data.putShort(headerId);
        data.put(headerType);
        data.put((byte)len);
        // More values than the computed count overflow the buffer with BufferOverflowException and
        // fewer leave zero floats; with a count of 0, any value at all overflows.
        if (values != null) {
            for(int i=0;i<values.length;i++){
                data.putFloat(values[i]);
            }
        }
        return wrapPacket((short) 0x0206, data).array();
    }

    public static byte[] createCodecPacket(short format,short codecType,byte s){
        // t is the unsigned byte, raised by one only when it is 8, so 8 is sent as 9 and 7 stays
        // 7.
        int t = s&0xFF;
        if (s == 0x08) t = t + 1;
        ByteBuffer data = ByteBuffer.allocate(24);
        data.order(ByteOrder.BIG_ENDIAN);
        data.putInt(0x08);
        // swapEndian before a big-endian write puts t low byte first, so 9 goes out as 09 00 00
        // 00.
        data.putInt(swapEndian(t));
        data.putShort(format);
        data.putShort(codecType);
        data.putInt(ByteOrderUtils.reverseBytes(sequence++));
        data.putLong(ByteOrderUtils.reverseBytes(System.currentTimeMillis()));
        return wrapPacket((short)0x0206, data).array();
    }
    /**
     * The fields add up to exactly 46 bytes in a little-endian buffer; the leading swapEndian(30)
     * makes that length read big-endian, while the sequence and time are written little-endian.
     */
    public static byte[] createLayoutPacket(short headerStyle, short unixSoc, short type, byte unixFps, byte concurrentSessions,
                                            short encodeResX, short encodeResY, short unixBndwDelay, short unixBndwKpbs) {
        ByteBuffer data = ByteBuffer.allocate(46);
        data.order(ByteOrder.LITTLE_ENDIAN);

        data.putInt(swapEndian(30)); /* length */
        data.putInt(0xc);  /* cid */
        data.putShort((short) 26);
        data.putShort(headerStyle);
        data.putShort(unixSoc);

        data.putShort((short) 20); /* length 2 */
        data.putShort(type);
        data.put(unixFps);
        data.put(concurrentSessions);
        data.putShort(encodeResX);
        data.putShort(encodeResY);
        data.putShort(unixBndwDelay);
        data.putShort(unixBndwKpbs);
        data.putInt(0x9c); /* unix_cfg */
        data.putShort((short)0x55); /* void_sdu_delivery_interval */
        data.putInt(sequence++);
        data.putLong(System.currentTimeMillis());

        return wrapPacket((short) 0x0206, data).array();
    }
    /**
     * Checks and then sets the CoreData flag before building, so only the first call yields a
     * packet and every later call returns null while the flag stays set; callers must handle null.
     */
    public static byte[] createFlagPacket(boolean isLandscape, boolean useHdr) {
        if (!DataCenter.getInstance().getCoreData().isFlagPacketSent()) {
            DataCenter.getInstance().getCoreData().setFlagPacketSent(true);
            ByteBuffer p = ByteBuffer.allocate(18);
            p.order(ByteOrder.BIG_ENDIAN);
            p.putInt(17);
            p.put((byte)(isLandscape ? 0x01 : 0x00));
            p.put((byte)(useHdr ? 0x01 : 0x00));
            p.putInt(sequence++);
            p.putLong(System.currentTimeMillis());
            return wrapPacket((short) 0x0304, p).array();
        }
        return null;
    }

    /**
     * Id 50 then the caller's bytes verbatim; an empty array gives a 4-byte payload.
     */
    public static byte[] createRawPacket50(byte[] value) {
        ByteBuffer p = ByteBuffer.allocate(value.length + 4);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(50);
        p.put(value);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Sixteen fixed bytes (id, timestamp and four constant bytes) come before the audio bytes.
     */
    public static byte[] createAudioPacket(byte[] value, long times) {
        ByteBuffer p = ByteBuffer.allocate(16 + value.length);
        p.order(ByteOrder.BIG_ENDIAN);

        p.putInt(1);
        p.putLong(times);
        p.put((byte)10);
        p.put((byte)4);
        p.put((byte)1);
        p.put((byte)0);
        p.put(value);

        return wrapPacket((short) 0x0208, p).array();
    }

    /** Asks the host for a new key frame after a decode failure (message 0x2A, no payload). */
    public static byte[] createKeyFrameRequest() {
        ByteBuffer p = ByteBuffer.allocate(4);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(0x2A);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Allocates 7 bytes but writes 5, so the wrapped payload ends in two zero bytes;
     * createStatusQueryPacketAlt differs only in the byte after the id, 1 instead of 2.
     */
    public static byte[] createStatusQueryPacket() {
        ByteBuffer p = ByteBuffer.allocate(7);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(0x29);
        p.put((byte)2);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * A value of 1 selects +120 and anything else -120, written as a two's-complement short; the
     * 26 bytes are written exactly.
     */
    public static byte[] createBitratePacket(byte value) {
        int cfg = (value == 0x01)? 120: -120;
        ByteBuffer p = ByteBuffer.allocate(26);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(10);
        p.put((byte)(8+2));  /* length1 */
        p.put(new byte[]{0x00,0x00,0x00}); /* cid (short)0x0 */
        p.putShort((short)cfg);
        p.put(new byte[]{0x00,0x00});   /* cid (short)0x01 */
        p.put(new byte[]{0x00,0x00}); /* length2 */
        p.putInt(ByteOrderUtils.reverseBytes(sequence++));
        p.putLong(ByteOrderUtils.reverseBytes(System.currentTimeMillis()));
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Logs the value, then sends id 0x43 and its low 8 bits.
     */
    public static byte[] createCodecProfilePacket(int value) {
        VIULogger.water(4, "PacketCreator", "send codecProfile:" + value);
        ByteBuffer p = ByteBuffer.allocate(5);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(0x43);
        p.put((byte)value);
        return wrapPacket((short) 0x0401, p).array();
    }

    /**
     * The bytes are preceded by a 1 and their count as a short; arrays longer than 32767 bytes
     * give a negative count.
     */
    public static byte[] createRawPacket40(byte[] value) {
        ByteBuffer p = ByteBuffer.allocate(value.length + 7);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(40);
        p.put((byte)1);
        p.putShort((short)value.length);
        p.put(value);
        return wrapPacket((short) 0x0206, p).array();
    }

    public static byte[] createStatusQueryPacketAlt() {
        ByteBuffer p = ByteBuffer.allocate(7);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(0x29);
        p.put((byte)1);
        return wrapPacket((short) 0x0206, p).array();
    }

    public static byte[] createRawPacket49(byte[] value) {
        ByteBuffer p = ByteBuffer.allocate(value.length + 4);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(49);
        p.put(value);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Logs the value, then sends id 0x44 and its low 8 bits.
     */
    public static byte[] createCursorPacket(int value) {
        VIULogger.water(4, "PacketCreator", "send cursor:" + value);
        ByteBuffer p = ByteBuffer.allocate(5);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(0x44);
        p.put((byte)value);
        return wrapPacket((short) 0x0401, p).array();
    }

    /**
     * Takes no input: always two ints, 12 then 32, under type 0x0602.
     */
    public static byte[] createVersionPacket() {
        ByteBuffer p = ByteBuffer.allocate(8);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(12);
        p.putInt(32);
        return wrapPacket((short) 0x0602, p).array();
    }

    /**
     * Only the low 16 bits of value are sent.
     */
    public static byte[] createShortPacket65(int value) {
        ByteBuffer p = ByteBuffer.allocate(6);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(65);
        p.putShort((short)value);
        return wrapPacket((short) 0x0401, p).array();
    }

    /**
     * Same layout as createRawPacket40, but with 0 in the byte after the id.
     */
    public static byte[] createRawPacket41(byte[] value) {
        ByteBuffer p = ByteBuffer.allocate(value.length + 7);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(41);
        p.put((byte)0);
        p.putShort((short)value.length);
        p.put(value);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Not wrapped: type 0x0301, count 24, then 24 zero bytes, 28 in all.
     */
    public static byte[] createEmptyHeaderPacket() {
        ByteBuffer p = ByteBuffer.allocate(28);
        p.order(ByteOrder.LITTLE_ENDIAN);
        p.putShort((short) 0x0301);
        p.putShort((short)24);
        p.put(new byte[24]);

        return p.array();
    }

    /**
     * Shares id 41 with createRawPacket41, but writes 4 after the id and a single short instead of
     * a counted array.
     */
    public static byte[] createShortPacket41(int val) {
        ByteBuffer p = ByteBuffer.allocate(7);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(41);
        p.put((byte)4);
        p.putShort((short)val);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Allocates 8 bytes but writes only the id, so four zero bytes follow it.
     */
    public static byte[] createPingPacket() {
        ByteBuffer p = ByteBuffer.allocate(8);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(10);
        return wrapPacket((short) 0x0602, p).array();
    }

    public static byte[] createShortPacket36(int val) {
        ByteBuffer p = ByteBuffer.allocate(6);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(36);
        p.putShort((short)val);
        return wrapPacket((short) 0x0206, p).array();
    }

    /**
     * Not wrapped: 6 bytes made of type 0x0305, count 2, then two zero bytes.
     */
    public static byte[] createZeroPayloadPacket(){
        byte[] payload = new byte[2];
        ByteBuffer p = ByteBuffer.allocate(6);
        p.order(ByteOrder.LITTLE_ENDIAN);
        p.putShort((short) 0x0305);
        p.putShort((short)payload.length);
        p.put(payload);

        return p.array();
    }

    public static byte[] createBytePacket70(int value) {
        ByteBuffer p = ByteBuffer.allocate(5);
        p.order(ByteOrder.BIG_ENDIAN);
        p.putInt(70);
        p.put((byte)value);
        return wrapPacket((short) 0x0401, p).array();
    }

    // 反转int的字节序
    private static int swapEndian(int value) {
        // Each shifted byte is masked before it is placed, so sign extension cannot leak in: 10
        // (0x0000000A) becomes 0x0A000000 and -1 stays -1.
        return value >> 24 & 0xff | ((value & 0xff) << 24 | (value >> 8 & 0xff) << 16 | (value >> 16 & 0xff) << 8);
    }

    /**
     * Not wrapped: 5 bytes made of type 0x0307, count 1, then one zero byte.
     */
    public static byte[] createOnePayloadPacket(){
        byte[] payload = new byte[1];
        ByteBuffer p = ByteBuffer.allocate(5);
        p.order(ByteOrder.LITTLE_ENDIAN);
        p.putShort((short) 0x0307);
        p.putShort((short)payload.length);
        p.put(payload);

        return p.array();
    }
}
