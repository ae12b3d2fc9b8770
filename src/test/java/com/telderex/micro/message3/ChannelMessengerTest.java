/*
 * Checks that the messenger YiKeManager returns off the cloud phone is a ChannelMessenger. Raw
 * frames are fed through APPListenerHelper's game-data dispatch, and the test reads what reaches
 * the listener or a send callback. A message id is the frame's sequence and time in hex, joined by
 * a dash.
 */
package com.telderex.micro.message3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draletro.core.helper.APPListenerHelper;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Game-host messaging on the client: frames of the game data channel (12-byte header: type,
 * sequence, time) in and out of the messenger YiKeManager hands out off the cloud phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMessengerTest {

    private final List<String> received = new ArrayList<>();
    private YiKeMessenger messenger;

    @Before
    public void setUp() {
        EventTrack.initialize(RuntimeEnvironment.getApplication());
        messenger = YiKeManager.getYiKeMessenger();
        // The listener records each message as its id, a space and the payload.
        messenger.init(RuntimeEnvironment.getApplication(), (mid, payload) -> received.add(mid + " " + payload));
    }

    @After
    public void tearDown() {
        messenger.release();
    }

    /**
     * Builds the 12-byte big-endian header, 2 bytes of type, 2 of sequence and 8 of time, followed
     * by the UTF-8 payload.
     */
    private static byte[] frame(int type, int sequence, long time, String payload) {
        byte[] body = payload.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(12 + body.length);
        buffer.putShort((short) type).putShort((short) sequence).putLong(time).put(body);
        return buffer.array();
    }

    @Test
    public void gameMessageReachesHostListenerWithItsId() {
        assertTrue(messenger instanceof ChannelMessenger);

        // Type 2 carries a game message; sequence 0x1a and time 0x2b give the id "1a-2b".
        APPListenerHelper.getInstance().dispatchGameDataListener(frame(2, 0x1a, 0x2b, "{\"operationType\":\"x\"}"));
        // Delivery goes through the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals("1a-2b {\"operationType\":\"x\"}", received.get(0));
    }

    @Test
    public void sentMessageIsConfirmedByAckOrFailsAfterTenSeconds() {
        List<String> results = new ArrayList<>();
        String acked = messenger.sendMessage("ping", (ok, id) -> results.add(ok + " " + id));
        String lost = messenger.sendMessage("pong", (ok, id) -> results.add(ok + " " + id));
        assertNotNull(acked);

        // Splits the id back into its hex sequence and time to build a matching type 3
        // acknowledgement with an empty payload; its callback reports true at once.
        String[] parts = acked.split("-");
        APPListenerHelper.getInstance().dispatchGameDataListener(
                frame(3, Integer.parseInt(parts[0], 16), Long.parseLong(parts[1], 16), ""));
        assertEquals(1, results.size());
        assertEquals("true " + acked, results.get(0));

        // The second message never gets an acknowledgement; moving the clock 11 seconds passes its
        // 10-second limit, and its callback reports false.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(2, results.size());
        assertEquals("false " + lost, results.get(1));
    }
}
