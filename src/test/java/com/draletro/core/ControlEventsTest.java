/*
 * Drives ControlStreamer and EventBusManager directly. StatusSubscriber registers on the bus and
 * records each status that a posted change moves to. Control notices are built by controlPacket as
 * little-endian packets and fed to the handler's onData, which dispatches them to the registered
 * ControlEventListeners and updates DataCenter. A third test feeds a quality stats packet and
 * reads the render fps values from QualityReportManager's collector. Listeners and subscribers are
 * removed in finally blocks because both managers are singletons.
 */
package com.draletro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.core.controlstreamer.ControlDataListener;
import com.draletro.core.controlstreamer.ControlEventListener;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StatusChangeEvent;
import com.draletro.core.gameFlow.GameStatus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Events inside the SDK: flow status changes over the event bus, and control-stream notices
 * (ready-render, end-stream, rotation) parsed from the stream and handed to the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlEventsTest {

    public static class StatusSubscriber {
        final List<GameStatus> entered = new ArrayList<>();

        @Subscribe
        public void onEvent(StatusChangeEvent event) {
            entered.add(event.to);
        }
    }

    @Test
    public void statusChangeReachesBusSubscriber() {
        StatusSubscriber subscriber = new StatusSubscriber();
        EventBusManager.getInstance().register(StatusChangeEvent.class, subscriber);
        try {
            EventBusManager.getInstance().post(new StatusChangeEvent(GameStatus.init, GameStatus.prepareArea));
            // The assertion directly after post passes, so delivery has finished before post
            // returns.
            assertEquals(Arrays.asList(GameStatus.prepareArea), subscriber.entered);
        } finally {
            EventBusManager.getInstance().unregister(StatusChangeEvent.class, subscriber);
        }
    }

    @Test
    public void controlStreamNoticesReachListeners() {
        final List<String> seen = new ArrayList<>();
        ControlEventListener listener = new ControlEventListener() {
            @Override
            public void onReadyRender() {
                seen.add("ready");
            }

            @Override
            public void onEndStream() {
                seen.add("end");
            }

            @Override
            public void onScreenRotate(int rotation) {
                seen.add("rotate" + rotation);
            }
        };
        ControlStreamer.getInstance().addListener(listener);
        try {
            ControlDataListener stream = ControlStreamer.getInstance().getHandler();
            // The length argument is the whole packet: the 8-byte header plus its payload, so 8
            // for kinds 33 and 34, and 9 for kind 38 with its one rotation byte.
            stream.onData(controlPacket(33), 8);
            stream.onData(controlPacket(34), 8);
            stream.onData(controlPacket(38, (byte) 1), 9);

            assertEquals(Arrays.asList("ready", "end", "rotate1"), seen);
            // Besides calling the listener, the ready-render notice also sets this flag in the
            // shared core data.
            assertTrue(DataCenter.getInstance().getCoreData().isReadyRenderGsm());
        } finally {
            ControlStreamer.getInstance().removeListener(listener);
        }
    }

    @Test
    public void qualityStatsPacketSetsTheRenderFrameRates() {
        // type 0x0210, kind 54: stats type 1 (render fps), one-byte values, count 2
        ByteBuffer packet = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the type, then a length of 24, which is the bytes after the 8-byte
        // header (32 - 8), then kind 54.
        packet.putShort((short) 0x0210).putShort((short) 24).putInt(54);
        // Next come a zero byte, stats type 1 as a short, and two zero longs.
        packet.put((byte) 0).putShort((short) 1).putLong(0).putLong(0);
        // The value width is 1 byte and the count is 2, followed by 30 and 29, which become
        // renderFps in that order; together these writes fill the 32 bytes exactly.
        packet.put((byte) 1).putShort((short) 2).put((byte) 30).put((byte) 29);
        ControlStreamer.getInstance().getHandler().onData(packet.array(), 32);

        assertEquals(Arrays.asList(30, 29), QualityReportManager.getInstance().getCollector().renderFps);
    }

    /** A control packet (type 0x0801) of the given kind, little-endian as the stream sends it. */
    private static byte[] controlPacket(int kind, byte... payload) {
        // Layout: a short type, a short payload length, an int kind, then the payload. For
        // example, kind 38 with one byte gives 9 bytes with a length field of 1.
        ByteBuffer buffer = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 0x0801);
        buffer.putShort((short) payload.length);
        buffer.putInt(kind);
        buffer.put(payload);
        return buffer.array();
    }
}
