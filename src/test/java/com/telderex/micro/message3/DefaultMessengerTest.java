/*
 * Binds a Bridge test double in place of the bridge service by registering it with Robolectric for
 * the bridge's bind intent. The test then checks the frames DefaultMessenger sends and how it
 * reacts to frames pushed through the listener it registered. Each frame is a 12-byte big-endian
 * header of type, sequence and time followed by the payload. Sent messages are type 1 and
 * acknowledgements are type 3.
 */
package com.telderex.micro.message3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ralmevex.ls.bridge.BridgeInterface;
import com.ralmevex.ls.bridge.OnInvokeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Game-host messaging on the cloud phone: frames through the bridge service (type 1 messages, type
 * 3 acknowledgements), here a test double bound in place of the bridge app.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultMessengerTest {

    /** The bridge service: keeps what the messenger sends and the listener it registers. */
    static class Bridge extends BridgeInterface.Stub {
        /**
         * Synchronized and volatile because the messenger's calls may come from threads other than
         * the test thread.
         */
        final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
        volatile OnInvokeListener listener;

        @Override
        public boolean sendData(byte[] data) {
            sent.add(data);
            return true;
        }

        @Override
        public void addListener(OnInvokeListener listener) {
            this.listener = listener;
        }

        @Override
        public void removeListener(OnInvokeListener listener) {
            // Clears the listener whichever one is passed in.
            this.listener = null;
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 5 seconds, idling the main looper each round so posted work runs.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void messagesAndAcknowledgementsGoThroughTheBridge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge();
        Intent bind = new Intent("com.ralmevex.ls.bridge.BIND_CREATE").setPackage("com.ralmevex.ls.bridge");
        // Binding with this intent yields the Bridge stub under the given component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.ralmevex.ls.bridge", "com.ralmevex.ls.bridge.BridgeService"), bridge);
        List<String> received = Collections.synchronizedList(new ArrayList<String>());
        List<String> results = Collections.synchronizedList(new ArrayList<String>());

        DefaultMessenger messenger = new DefaultMessenger();
        messenger.init(app, (mid, payload) -> received.add(mid + " " + payload));
        // Idling runs the posted bind work, after which the bridge holds the messenger's listener.
        ShadowLooper.idleMainLooper();
        String mid = messenger.sendMessage("hi", (ok, id) -> results.add(ok + " " + id));

        waitUntil(() -> bridge.sent.size() == 1);
        byte[] out = bridge.sent.get(0);
        // The first short of the header is the type, 1 for an outgoing message; the payload starts
        // after the 12 header bytes.
        assertEquals(1, ByteBuffer.wrap(out).getShort());
        assertEquals("hi", new String(out, 12, out.length - 12, StandardCharsets.UTF_8));
        byte[] ack = Arrays.copyOf(out, 12);
        // The header is big-endian and type 1 has a zero high byte, so setting byte 1 to 3 turns
        // the copy into a type 3 acknowledgement with the same sequence and time.
        ack[1] = 3;
        bridge.listener.onReceiveData(ack);
        waitUntil(() -> results.size() == 1);
        assertEquals("true " + mid, results.get(0));

        // 15 bytes hold the 12-byte header (type 1, sequence 7, time 0x10) and the 3-byte payload,
        // giving the id "7-10".
        ByteBuffer incoming = ByteBuffer.allocate(15).putShort((short) 1).putShort((short) 7).putLong(0x10L);
        incoming.put("pay".getBytes(StandardCharsets.UTF_8));
        bridge.listener.onReceiveData(incoming.array());
        waitUntil(() -> received.size() == 1);
        assertEquals("7-10 pay", received.get(0));
        // The game's frame is acknowledged with its own header, typed 3.
        assertEquals(2, bridge.sent.size());
        assertEquals(3, ByteBuffer.wrap(bridge.sent.get(1)).getShort());
        messenger.release();
    }
}
