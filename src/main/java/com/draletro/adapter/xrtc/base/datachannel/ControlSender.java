/*
 * Singleton that turns input values into control packets and passes them to one shared DataSink.
 * Each send method builds its packet with a PacketCreator factory, then sends it only if a sink is
 * set. Packets created before setSink or after clearSink are therefore discarded. sendCommonData
 * is the exception: it forwards the given bytes as they are, with no factory call.
 */
package com.draletro.adapter.xrtc.base.datachannel;

import com.draletro.core.controlstreamer.PacketCreator;

public class ControlSender {

    /**
     * Replaced by setSink and emptied by clearSink. Every send method checks it for null before
     * sending.
     */
    private DataSink<byte[]> sink;

    private ControlSender() {

    }

    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ControlSender instance;

    // Tracing is disabled
    private static void trace(String msg) {
    }

    /**
     * The unlocked first check keeps the common path free of locking. The second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static ControlSender getInstance() {
        if (instance == null) {
            synchronized (ControlSender.class) {
                if (instance == null) {
                    instance = new ControlSender();
                }
            }
        }
        return instance;
    }

    public void clearSink() {
        this.sink = null;
    }

    public void sendMouseScroll(byte value) {
        trace("sendMouseScroll");
        byte[] packet = PacketCreator.createBitratePacket(value);
        // The packet is built even when no sink is present, and is then thrown away.
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    public void sendMouseButtonEvent(byte keyCode, byte keyValue) {
        trace("sendMouseButtonEvent");
        byte[] packet = PacketCreator.createPairPacket(keyCode, keyValue);
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    public void sendMousePositionUp(byte opcode, byte subOpcode, byte mouseKey, byte optSrc,
                                    short x, short y) {
        trace("sendMousePositionUp");
        byte[] packet = PacketCreator.createConfigPacket(
                opcode, subOpcode, mouseKey, optSrc, x, y);
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    public void sendTouchEvent(byte opcode, byte packet, byte touchType, short x, short y) {
        trace("sendTouchEvent");
        byte[] data = PacketCreator.createConfigPacketShort(opcode, packet, touchType, x, y);
        if (this.sink != null) {
            this.sink.send(data);
        }
    }

    public void setSink(DataSink<byte[]> sink) {
        this.sink = sink;
    }

    public void sendKeyboardInput(short type, byte sub, byte key) {
        trace("sendKeyboardInput");
        byte[] packet = PacketCreator.createHeaderPacket(type, sub, key);
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    public void sendMouseMove(short x, short y, byte type) {
        trace("sendMouseMove xyType");
        byte[] packet = PacketCreator.createCodecPacket(x, y, type);
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    public void sendMultiControllerInput(
            short packetType, short deviceId, short robotMode, byte isActive, byte moveX, short dpadBits, short buttons,
            short rsv1, short dpadBTC
    ) {
        trace("sendMultiControllerInput");
        byte[] packet = PacketCreator.createLayoutPacket(packetType, deviceId, robotMode, isActive, moveX, dpadBits, buttons,
                rsv1, dpadBTC);
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    public void sendGameData(byte[] data) {
        trace("sendGameData");
        byte[] packet = PacketCreator.createRawPacket49(data);
        if (this.sink != null) {
            this.sink.send(packet);
        }
    }

    /**
     * The flag argument is not read. The data goes to the sink without any PacketCreator wrapping.
     */
    public void sendCommonData(byte[] data, int flag) {
        trace("sendCommonData");
        if (this.sink != null) {
            this.sink.send(data);
        }
    }

}
