/*
 * Checks two paths of VRTCConnection. In the first, a LiteAdapter sends nine inputs through a
 * recording sink on the ControlSender singleton. Each captured packet is compared with what
 * PacketCreator builds from the same arguments, after the shared sequence is reset so it replays
 * the same numbers. In the second, an anonymous connection builds a StreamAdapterImpl over a
 * RecordingPresenter, and the recorded call list shows which presenter calls the mute switch
 * reaches before and after startStream. tearDown clears the sink and releases DataCenter, because
 * both are process-wide and would otherwise carry over into the next test.
 */
package com.draletro.adapter.xrtc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.SurfaceView;

import com.draletro.adapter.xrtc.base.datachannel.ControlSender;
import com.draletro.adapter.xrtc.base.datachannel.DataSink;
import com.draletro.adapter.xrtc.base.impl.StreamAdapterImpl;
import com.draletro.adapter.xrtc.lite.LiteAdapter;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The RTC connections: input goes out through the control data channel as the same packets the
 * websocket transport sends, and the H.265 switch reaches the presenter of the live session.
 */
@RunWith(RobolectricTestRunner.class)
public class VRTCConnectionTest {

    /**
     * Records each presenter call by name, in call order, so a test can compare the whole sequence
     * as one string; changeEncodeFormat also records its flag, as in "hevc=true".
     */
    private static class RecordingPresenter implements RtcPresenter {
        final List<String> calls = new ArrayList<>();

        @Override
        public void init(Context context, RtcEventListener listener) {
            calls.add("init");
        }

        @Override
        public void setRender(VideoRenderer renderer, SurfaceView surfaceView) {
            calls.add("setRender");
        }

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void stop() {
            calls.add("stop");
        }

        @Override
        public void pause() {
            calls.add("pause");
        }

        @Override
        public void resume() {
            calls.add("resume");
        }

        @Override
        public void changeEncodeFormat(boolean hevc) {
            calls.add("hevc=" + hevc);
        }

        @Override
        public void sendData(byte[] data) {
            calls.add("data");
        }

        @Override
        public void release() {
            calls.add("release");
        }
    }

    @After
    public void tearDown() {
        // Both are singletons, so a sink left set here would capture the next test's packets.
        ControlSender.getInstance().clearSink();
        DataCenter.releaseInstance();
    }

    /**
     * Passes fixed arguments that the test never inspects; only the returned code is checked.
     */
    private static int start(VRTCConnection connection) {
        return connection.startStream("host", 1, "", "", 0, 0, 0, 0, 0, 0, 0, true, true, 0, 0,
                new byte[0], new byte[0], 0, 0, 0L, 0, false, 0, "", "", "", 0);
    }

    /**
     * Allows exactly one run of differing bytes. Lengths must match, and every mismatch must lie
     * fewer than 8 bytes after the first one. For example, mismatches at 10 and 17 pass (17 - 10 =
     * 7), while a mismatch at 18 fails. Identical arrays pass.
     */
    private static void assertPacket(byte[] expected, byte[] actual) {
        assertEquals(expected.length, actual.length);
        int first = -1;
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != actual[i]) {
                if (first < 0) {
                    first = i;
                }
                assertTrue("byte " + i + " differs", i - first < 8);
            }
        }
    }

    @Test
    public void everyInputIsSentAsItsControlPacket() {
        final List<byte[]> sent = new ArrayList<>();
        ControlSender.getInstance().setSink(new DataSink<byte[]>() {
            @Override
            public void send(byte[] data) {
                sent.add(data);
            }
        });
        VRTCConnection connection = new LiteAdapter();
        // Resetting before the sends gives the first packet the same sequence number that the
        // replay below starts from.
        PacketCreator.resetSequence();
        connection.sendKeyEvent((byte) 3);
        connection.sendAxisEvent((byte) 1, (byte) 2);
        connection.sendTouchEvent((byte) 1, (byte) 2, (byte) 3, (byte) 4, (short) 100, (short) 200);
        connection.sendMouseEvent((byte) 1, (byte) 2, (byte) 3, (short) 10, (short) 20);
        connection.sendGamepadState((short) 30, (byte) 3, (byte) 0);
        connection.sendVibrateState((short) 5, (short) -7, (byte) 1);
        connection.sendGamepadStateFull((short) 1, (short) 2, (short) 3, (byte) 4, (byte) 5,
                (short) 6, (short) 7, (short) 8, (short) 9);
        byte[] raw = {9, 8, 7};
        connection.sendData(raw, raw.length);
        connection.sendGameData(raw);

        // One packet for each call, in call order; the two raw sends fill slots 7 and 8.
        assertEquals(9, sent.size());
        // The packets carry the shared sequence and the send time: the sequence is replayed from
        // 0, and only the 8 time bytes may differ.
        PacketCreator.resetSequence();
        assertPacket(PacketCreator.createBitratePacket((byte) 3), sent.get(0));
        assertPacket(PacketCreator.createPairPacket((byte) 1, (byte) 2), sent.get(1));
        assertPacket(PacketCreator.createConfigPacket((byte) 1, (byte) 2, (byte) 3, (byte) 4, (short) 100, (short) 200), sent.get(2));
        assertPacket(PacketCreator.createConfigPacketShort((byte) 1, (byte) 2, (byte) 3, (short) 10, (short) 20), sent.get(3));
        assertPacket(PacketCreator.createHeaderPacket((short) 30, (byte) 3, (byte) 0), sent.get(4));
        assertPacket(PacketCreator.createCodecPacket((short) 5, (short) -7, (byte) 1), sent.get(5));
        assertPacket(PacketCreator.createLayoutPacket((short) 1, (short) 2, (short) 3, (byte) 4, (byte) 5,
                (short) 6, (short) 7, (short) 8, (short) 9), sent.get(6));
        // sendData hands the bytes over unchanged, while sendGameData wraps them as
        // createRawPacket49 does; both are compared exactly.
        assertArrayEquals(raw, sent.get(7));
        assertArrayEquals(PacketCreator.createRawPacket49(raw), sent.get(8));
    }

    @Test
    public void encodeSwitchReachesTheLiveSession() {
        final RecordingPresenter presenter = new RecordingPresenter();
        // Overriding createSession injects the recording presenter; session.init() here is what
        // produces the first "init" entry.
        VRTCConnection connection = new VRTCConnection() {
            @Override
            public StreamAdapter createSession(RtcEventListener eventHandler) {
                StreamAdapter session = new StreamAdapterImpl(eventHandler, presenter);
                session.init();
                return session;
            }
        };
        // No session yet: the switch has nothing to reach.
        connection.setMuted(true);
        // Returns 0, and this call produces the "resume" and "start" entries.
        assertEquals(0, start(connection));
        connection.setMuted(true);
        connection.setMuted(false);

        // The setMuted before startStream left no entry, so the switch reaches the presenter only
        // once a session exists.
        assertEquals("[init, resume, start, hevc=true, hevc=false]", presenter.calls.toString());
    }
}
