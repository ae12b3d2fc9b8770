/*
 * Starts a one-connection TLS websocket server on loopback using StubServer's SSL context, points
 * a VrtcSignalClient at it, and checks the signalling exchange end to end. The server thread
 * answers the upgrade handshake, then decodes client frames and queues text payloads, which the
 * test reads as the join message. The test sends its answer back with sendBinary. The listener
 * turns every signalling callback into a string in events, so the test can poll them in order with
 * a timeout. tearDown restores the default hostname verifier that the test replaces, then releases
 * DataCenter.
 */
package com.draletro.adapter.xrtc.base.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draletro.core.datacenter.DataCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import stubserver.StubServer;

/**
 * Signaling over WSS against a one-connection websocket server on loopback (the build's stub key):
 * the client joins its room on open, and an answer sent as a binary frame reaches the presenter's
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VrtcSignalClientTest {

    /** Accepts one websocket client; text frames it receives land in {@link #received}. */
    static class WebSocketServer implements AutoCloseable {
        /**
         * The server thread fills this queue and the test thread polls it, so a blocking queue
         * carries the hand-off between threads.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final SSLServerSocket serverSocket;
        /**
         * Set only after the handshake reply is flushed, so sendBinary must not be called before
         * the client has connected; volatile so the test thread sees the value the server thread
         * wrote.
         */
        volatile OutputStream out;

        WebSocketServer() throws Exception {
            SSLContext ssl = StubServer.sslContext();
            // Port 0 lets the system choose a free port, which port() reads back; the backlog of 1
            // matches the single client.
            serverSocket = (SSLServerSocket) ssl.getServerSocketFactory()
                    .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            // A daemon thread, so a blocked accept or read cannot keep the JVM running after the
            // test.
            Thread thread = new Thread(this::serve, "ws-server");
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        private void serve() {
            try (SSLSocket socket = (SSLSocket) serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String key = null;
                String line;
                // Reads request headers up to the empty line that ends them and keeps only the
                // Sec-WebSocket-Key value; the match is case-insensitive because header names are.
                while (!(line = readLine(in)).isEmpty()) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                // The accept value is the Base64 of SHA-1 over the client key followed by the
                // websocket handshake's fixed GUID; the client rejects the upgrade unless it
                // matches.
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                        (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
                OutputStream output = socket.getOutputStream();
                output.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                output.flush();
                out = output;
                while (true) {
                    // Only the low four bits are kept as the opcode; FIN is ignored, so fragments
                    // are not reassembled.
                    int opcode = in.readUnsignedByte() & 0x0f;
                    int second = in.readUnsignedByte();
                    // A 7-bit length of 126 means a 16-bit length follows, and 127 means a 64-bit
                    // one. For example, a 300-byte payload arrives as 126 followed by 0x012C.
                    long length = second & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    } else if (length == 127) {
                        length = in.readLong();
                    }
                    byte[] mask = new byte[4];
                    // Client frames carry four mask bytes, and the payload is XORed with them,
                    // cycling every four bytes.
                    if ((second & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    // A close frame ends the loop, and try-with-resources then closes the socket;
                    // only text frames are queued, while other opcodes are read and dropped.
                    if (opcode == 8) {
                        return;
                    }
                    if (opcode == 1) {
                        received.add(new String(payload, StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception ignored) {
                // the client went away
            }
        }

        /**
         * Drops CR and stops at LF or at end of stream, so a closed stream yields an empty line
         * and also ends the header loop.
         */
        private static String readLine(DataInputStream in) throws Exception {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n' && b != -1) {
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString("UTF-8");
        }

        /**
         * Writes one final, unmasked binary frame (0x82); the length fits one byte below 126,
         * otherwise it takes 16 bits big-endian, which limits payloads to 65535 bytes.
         * synchronized keeps two frames from interleaving.
         */
        synchronized void sendBinary(String text) throws Exception {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x82);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }

        @Override
        public void close() throws Exception {
            // Closing the listening socket does not close an accepted connection; that ends when
            // the client sends a close frame or drops the connection.
            serverSocket.close();
        }
    }

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * Each callback becomes a line in events, so a test asserts on the callbacks' order and
     * arguments as plain strings.
     */
    private final VrtcSignalListener listener = new VrtcSignalListener() {
        @Override
        public void onReady(boolean peerMode) {
            events.add("ready " + peerMode);
        }

        @Override
        public void onRemoteDescription(String remoteUid, String sdp, String type) {
            events.add("description " + remoteUid + " " + type + " " + sdp);
        }

        @Override
        public void onRemoteCandidate(String remoteUid, String sdpMid, int sdpMLineIndex, String sdp) {
            events.add("candidate " + sdpMid);
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        @Override
        public void onError(String description) {
            events.add("error " + description);
        }
    };

    /**
     * Captured when the test object is built, before the test swaps the verifier, so tearDown can
     * put the platform's verifier back.
     */
    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultHostnameVerifier(platformVerifier);
        DataCenter.releaseInstance();
    }

    @Test
    public void joinsOnOpenAndTakesAnAnswerSentAsBinary() throws Exception {
        // The secure client defers to the platform verifier, which on the test JVM accepts no host;
        // the stub certificate is made for 127.0.0.1.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
        try (WebSocketServer server = new WebSocketServer()) {
            VrtcSignalClient client = new VrtcSignalClient(false, listener);
            client.connect(new URI("wss://127.0.0.1:" + server.port()));

            // The client sends its join as soon as the socket opens; the JSON must carry the
            // client's own uid and a join field.
            String join = server.received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no join message", join);
            JSONObject joinJson = new JSONObject(join);
            assertEquals(client.getLocalUserId(), joinJson.getString("uid"));
            assertTrue(joinJson.has("join"));
            // The ready callback follows the join, and here it reports peerMode false.
            assertEquals("ready false", events.poll(10, TimeUnit.SECONDS));

            JSONObject answer = new JSONObject()
                    .put("uid", client.getLocalUserId())
                    .put("peer", "cloud-peer")
                    .put("answer", new JSONObject().put("type", "answer").put("sdp", "v=0"));
            // Sent as a binary frame, which the client must still parse as JSON text; the peer
            // field arrives as remoteUid and the nested answer as type and sdp.
            server.sendBinary(answer.toString());
            assertEquals("description cloud-peer answer v=0", events.poll(10, TimeUnit.SECONDS));

            // Disconnects the client before try-with-resources closes the server socket.
            client.disconnectFromRoom();
        }
    }
}
