/*
 * Serves every HTTPS request on one context. The handler reads the whole body, strips any port
 * from the Host header, parses the body as a URL-encoded form, records a Request, and replies with
 * the Answer's body or an empty 404. Tests read requests through find or by copying the list.
 * waitFor lets them block while Robolectric's main looper keeps running the callbacks the app
 * posts. Only one SdkServer can hold the port at a time, so each must be closed before the next is
 * created.
 */
package com.game.usdk;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;


import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The SDK servers for one test, on 127.0.0.1:443 (the build's hosts file points every SDK host
 * here, its trust store holds the stub key): each request is answered by the test's Answer, and
 * kept in {@link #requests} as host + path?query and its form.
 */
public class SdkServer implements AutoCloseable {
    /**
     * Called from the HTTP server's thread, not the test thread, once per request, with the
     * port-stripped host and the decoded form.
     */
    public interface Answer {
        /** The reply body, or null for 404. */
        String answer(String host, String pathAndQuery, Map<String, String> form);
    }

    public static final class Request {
        public final String host;
        public final String pathAndQuery;
        public final Map<String, String> form;

        Request(String host, String pathAndQuery, Map<String, String> form) {
            this.host = host;
            this.pathAndQuery = pathAndQuery;
            this.form = form;
        }
    }

    /**
     * Synchronized because the handler adds from the server's thread while the test reads.
     * Iterating still needs a lock on the list, as find takes, or a copy.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpsServer server;

    public SdkServer(final Answer answer) throws Exception {
        server = bind();
        server.setHttpsConfigurator(new HttpsConfigurator(StubServer.sslContext()));
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = exchange.getRequestBody().read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            // Removes a trailing :port, so a Host of name:443 is recorded as name, which is what
            // find compares against.
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            Map<String, String> form = form(body.toString("UTF-8"));
            String uri = exchange.getRequestURI().toString();
            requests.add(new Request(host, uri, form));
            // The request is recorded before answering, so it stays visible to find even if the
            // Answer throws.
            String reply = answer.answer(host, uri, form);
            byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // Length -1 tells the HTTP server there is no body. It is used for every empty reply:
            // a 404, and also a 200 whose Answer returned an empty string.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                exchange.getResponseBody().write(out);
            }
            exchange.close();
        });
        server.start();
    }

    private static HttpsServer bind() throws Exception {
        // Retries every 200 ms for up to 60 s, because the previous test's server may still hold
        // port 443. Any failure other than BindException is thrown at once.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 443), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    public static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs with no '=' and pairs with an empty name, so a=1&b&=2 gives only
            // {a=1}. A repeated name keeps its last value.
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /** The first request whose host and path?query contain the given parts, or null. */
    public Request find(String host, String part) {
        synchronized (requests) {
            for (Request r : requests) {
                if (r.host.equals(host) && r.pathAndQuery.contains(part)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling before each sleep runs callbacks that background work has posted to the main
            // looper, which is where most conditions become true.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so work posted in the same step as the signal
        // has run before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Override
    public void close() {
        // Stops with no delay so the port is released at once.
        server.stop(0);
    }
}
