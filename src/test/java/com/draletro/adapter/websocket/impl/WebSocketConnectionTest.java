/*
 * Tests the websocket stream path between its control, video and audio sockets and the decoders it
 * feeds. Three in-memory transports replace the sockets and record what is sent, and a recording
 * frame decoder captures each unit with its buffer type and can be made to fail. Setup wires
 * presenter and connection through private fields by reflection, then connects; each test then
 * plays socket events through the listener each transport was handed. The assertions cover the
 * setup packets sent on open, how video and control bytes are routed, and key-frame requests after
 * failed decodes.
 */
package com.draletro.adapter.websocket.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.draletro.adapter.websocket.base.WebSocketTransport;
import com.draletro.core.controlstreamer.ControlDataListener;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.telderex.micro.codec.FrameDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The websocket transport between its three sockets and the decoders: setup packets on open,
 * video to the frame decoder (parameter sets split off), control bytes to the control handler, and
 * a key-frame request when decoding fails. The sockets are replaced by in-memory transports, and
 * the presenter is wired as start wires it, minus the native audio decoder that cannot load here.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectionTest {

    /**
     * connect does nothing, so events reach the code under test only through the stored listener.
     */
    static class MemoryTransport implements WebSocketTransport {
        TransportListener listener;
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void setListener(TransportListener transportListener) {
            listener = transportListener;
        }

        @Override
        public void send(byte[] data) {
            sent.add(data);
        }

        @Override
        public void connect() {
        }
    }

    /**
     * Returns whatever result holds, so a test can set it to -1 to make every decode fail.
     */
    static class RecordingDecoder extends FrameDecoder {
        final List<Integer> types = new ArrayList<>();
        final List<byte[]> units = new ArrayList<>();
        int result;

        @Override
        public int decode(byte[] data, int size, int bufferType, int frameIndex, long queueStartTime,
                          long queueEndTime, long decodeStartTime, long decodeEndTime) {
            types.add(bufferType);
            units.add(data);
            return result;
        }
    }

    private final ConnectionPresenter presenter = new ConnectionPresenter();
    private final StreamStats stats = new StreamStats();
    private final RecordingDecoder decoder = new RecordingDecoder();
    private final List<byte[]> control = new ArrayList<>();
    private final MemoryTransport audio = new MemoryTransport();
    private final MemoryTransport video = new MemoryTransport();
    private final MemoryTransport controlSocket = new MemoryTransport();

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Reflection targets fields by exact declared name on the concrete class, so renaming
     * statsTracker, controlStreamer, connection or the channel fields breaks setup.
     */
    @Before
    public void setUp() throws Exception {
        stats.start(new StreamStats.StatsCallback() {
            @Override
            public void onStats(int fps, int videoBitrate, int audioBitrate) {
            }
        });
        set(presenter, "statsTracker", stats);
        set(presenter, "controlStreamer", new ControlDataListener() {
            @Override
            public void onData(byte[] data, int length) {
                control.add(data);
            }
        });
        // The frame decoder is the recorder and no audio render is given, leaving out the native
        // audio decoder.
        presenter.setRenders(decoder, null);

        // The connection reports back through the presenter's own connectionListener, so events on
        // the transports reach the presenter as they would in use.
        AvcConnection connection = new AvcConnection("127.0.0.1", 9,
                (StreamCallback) get(presenter, "connectionListener"));
        set(connection, "audioChannel", audio);
        set(connection, "videoChannel", video);
        set(connection, "controlChannel", controlSocket);
        set(presenter, "connection", connection);
        // The tests rely on connect having installed a listener on every transport, since each one
        // fires events through it.
        connection.connect();
    }

    @After
    public void tearDown() {
        stats.stop();
        DataCenter.releaseInstance();
    }

    @Test
    public void socketsSendTheirSetupAndRouteTheirData() {
        controlSocket.listener.onOpen();
        // Opening the control socket sends the zero-payload packet and then the one-payload
        // packet, in that order.
        assertEquals(2, controlSocket.sent.size());
        assertArrayEquals(PacketCreator.createZeroPayloadPacket(), controlSocket.sent.get(0));
        assertArrayEquals(PacketCreator.createOnePayloadPacket(), controlSocket.sent.get(1));
        video.listener.onOpen();
        audio.listener.onOpen();
        assertEquals(1, video.sent.size());
        assertEquals(1, audio.sent.size());

        byte[] pFrame = {0, 0, 0, 1, 0x41, 1, 2, 3};
        video.listener.onBinary(pFrame);
        // The whole buffer is submitted once, unchanged, with buffer type 0.
        assertEquals("[0]", decoder.types.toString());
        assertArrayEquals(pFrame, decoder.units.get(0));

        byte[] controlData = {1, 8, 0, 0, 33, 0, 0, 0};
        // The 4-byte buffer is not passed on; only the 8-byte one reaches the control listener,
        // byte for byte.
        controlSocket.listener.onBinary(new byte[4]);
        controlSocket.listener.onBinary(controlData);
        assertEquals(1, control.size());
        assertArrayEquals(controlData, control.get(0));
    }

    @Test
    public void parameterSetsAreSubmittedBeforeThePicture() {
        byte[] keyFrame = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80,
                0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0};
        video.listener.onBinary(keyFrame);
        // The three start-code units yield four submissions, typed 3, 1 and 2 before the picture's
        // 0.
        assertEquals("[3, 1, 2, 0]", decoder.types.toString());
    }

    @Test
    public void failedDecodeAsksForOneKeyFrameEveryTwoSeconds() {
        controlSocket.listener.onOpen();
        // The count is taken after the setup packets so that only packets caused by the failing
        // decodes are counted.
        int setupPackets = controlSocket.sent.size();
        decoder.result = -1;
        byte[] pFrame = {0, 0, 0, 1, 0x41, 1, 2, 3};
        video.listener.onBinary(pFrame);
        video.listener.onBinary(pFrame);

        // Two failures in a row add just one key-frame request, since the second comes too soon
        // after the first.
        assertEquals(setupPackets + 1, controlSocket.sent.size());
        assertArrayEquals(PacketCreator.createKeyFrameRequest(), controlSocket.sent.get(setupPackets));
    }
}
