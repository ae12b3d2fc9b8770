// Stand-in for the cloud-play servers' transport: a small HTTP/1.1 and WebSocket (RFC 6455) listener on loopback, plain or TLS.
package stubserver.cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import stubserver.StubServer;

/**
 * One listener per port: each connection gets a thread that reads requests (keep-alive, chunked or
 * sized bodies) and either answers them through the handler or, on an Upgrade: websocket request,
 * hands the socket to the handler's WebSocket endpoint.
 */
final class Wire {

    interface Handler {
        Response http(Request request) throws Exception;

        /** The endpoint for an upgrade request, or null to refuse it with 404. */
        Endpoint websocket(Request request);
    }

    interface Endpoint {
        void onOpen(Ws ws);

        void onMessage(Ws ws, byte[] data, boolean text);

        void onClose(Ws ws, int code);
    }

    static final class Request {
        String method, path, query = "", remote;
        int port;
        boolean tls;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query parameters, decoded (the last value of a repeated name wins). */
        Map<String, String> params() {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair, "");
                }
            }
            return map;
        }

        @Override
        public String toString() {
            return method + " " + (tls ? "https" : "http") + "://" + header("host") + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response status(int status) {
            return new Response(status, "text/plain", ("status " + status).getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** The server side of one WebSocket; frames are sent unmasked. */
    static final class Ws {
        final Request request;
        private final Socket socket;
        private final OutputStream out;
        private volatile boolean open = true;

        Ws(Request request, Socket socket, OutputStream out) {
            this.request = request;
            this.socket = socket;
            this.out = out;
        }

        boolean isOpen() {
            return open;
        }

        void send(byte[] data) {
            frame(0x2, data);
        }

        void sendText(String text) {
            frame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        void close(int code, String reason) {
            byte[] why = reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[2 + why.length];
            payload[0] = (byte) (code >> 8);
            payload[1] = (byte) code;
            System.arraycopy(why, 0, payload, 2, why.length);
            frame(0x8, payload);
            open = false;
            try {
                socket.shutdownOutput();
            } catch (IOException | RuntimeException ignored) {
                // the peer has gone already (or the socket cannot half-close)
            }
        }

        synchronized void frame(int opcode, byte[] data) {
            if (!open) {
                return;
            }
            try {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                head.write(0x80 | opcode);
                if (data.length < 126) {
                    head.write(data.length);
                } else if (data.length < 65536) {
                    head.write(126);
                    head.write(data.length >> 8);
                    head.write(data.length);
                } else {
                    head.write(127);
                    for (int shift = 56; shift >= 0; shift -= 8) {
                        head.write((int) ((long) data.length >> shift));
                    }
                }
                out.write(head.toByteArray());
                out.write(data);
                out.flush();
            } catch (IOException e) {
                open = false;
            }
        }
    }

    private final List<ServerSocket> sockets = new ArrayList<>();
    private final List<Socket> connections = new ArrayList<>();
    private SSLContext ssl;

    /** Listens on 127.0.0.1:port (or the loopback address -Dstub.address names); a port still held by a previous run is retried for a while. */
    void listen(int port, boolean tls, Handler handler) throws Exception {
        ServerSocket server;
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                server = tls ? ssl().getServerSocketFactory().createServerSocket() : new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), port), 50);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        final ServerSocket listening = server;
        synchronized (sockets) {
            sockets.add(listening);
        }
        Thread accept = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    synchronized (connections) {
                        connections.add(socket);
                    }
                    Thread worker = new Thread(() -> serve(socket, port, tls, handler), "cloud-stub-" + port);
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "cloud-stub-accept-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    void close() {
        synchronized (sockets) {
            for (ServerSocket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            sockets.clear();
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            connections.clear();
        }
    }

    /** The build-time key for every name in stubs/server/hosts (system property stub.keystore). */
    private synchronized SSLContext ssl() throws Exception {
        if (ssl == null) {
            ssl = StubServer.sslContext();
        }
        return ssl;
    }

    private static void serve(Socket socket, int port, boolean tls, Handler handler) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                Request request = readRequest(in);
                if (request == null) {
                    return;
                }
                request.port = port;
                request.tls = tls;
                request.remote = s.getInetAddress().getHostAddress();
                if ("websocket".equalsIgnoreCase(request.header("upgrade"))) {
                    Endpoint endpoint = handler.websocket(request);
                    if (endpoint == null) {
                        write(out, Response.status(404), false);
                        return;
                    }
                    upgrade(s, in, out, request, endpoint);
                    return;
                }
                Response response;
                try {
                    response = handler.http(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = Response.status(500);
                }
                // An HTTP/1.0 request is kept open here unless it sends Connection: close, because
                // the request line's version is never read, whereas an HTTP/1.1 server closes
                // after answering an HTTP/1.0 request that did not ask for keep-alive.
                boolean close = "close".equalsIgnoreCase(request.header("connection"));
                write(out, response, close);
                if (close) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Request readRequest(InputStream in) throws IOException {
        String first = readLine(in);
        if (first == null || first.isEmpty()) {
            return null;
        }
        String[] parts = first.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        request.query = q < 0 ? "" : target.substring(q + 1);
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String length = request.header("content-length");
        if (length != null) {
            request.body = readFully(in, Integer.parseInt(length));
        } else if ("chunked".equalsIgnoreCase(request.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    // Only one line is read after the zero-size chunk, so a request that carries
                    // trailer fields leaves the rest of them to be parsed as the next request,
                    // where an HTTP/1.1 server reads trailer lines up to the empty line.
                    readLine(in);
                    break;
                }
                body.write(readFully(in, n));
                readLine(in);
            }
            request.body = body.toByteArray();
        }
        return request;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int read = in.read(data, off, n - off);
            if (read < 0) {
                throw new EOFException();
            }
            off += read;
        }
        return data;
    }

    private static void write(OutputStream out, Response response, boolean close) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(response.status < 300 ? "OK" : "Status").append("\r\n");
        head.append("Content-Type: ").append(response.type).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (close) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static void upgrade(Socket socket, InputStream in, OutputStream out, Request request, Endpoint endpoint) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (request.header("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Ws ws = new Ws(request, socket, out);
        endpoint.onOpen(ws);
        int closeCode = 1006;
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        boolean text = false;
        try {
            while (true) {
                int b0 = in.read();
                if (b0 < 0) {
                    break;
                }
                int b1 = in.read();
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = (in.read() << 8) | in.read();
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | in.read();
                    }
                }
                // Unmasked frames from the client are unmasked as they stand and accepted, whereas
                // RFC 6455 requires a server to close the connection when a client frame is not
                // masked.
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) len);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i & 3];
                    }
                }
                if (opcode == 0x8) {
                    closeCode = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1005;
                    ws.frame(0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    break;
                } else if (opcode == 0x9) {
                    ws.frame(0xA, payload);
                } else if (opcode == 0x1 || opcode == 0x2 || opcode == 0x0) {
                    if (opcode != 0x0) {
                        text = opcode == 0x1;
                        message.reset();
                    }
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        endpoint.onMessage(ws, message.toByteArray(), text);
                    }
                }
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            ws.open = false;
            endpoint.onClose(ws, closeCode);
        }
    }
}
