/*
 * Sets up a local HTTPS server on port 18114 with the SSL context from StubServer and sends one
 * analytics event through EventTrack. It then polls the collected request bodies until one of them
 * names the event. The server's handler thread adds bodies while the test thread scans them, so
 * the two threads share a synchronized list. The matching report is parsed and checked for its
 * event name, its parameters (stored as a nested JSON string), the system field and the user type.
 */
package com.telderex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telderex.micro.analytics.AnalyticsParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import stubserver.StubServer;

/**
 * Analytics events: EventTrack.event reaches the report server (report.analytics.example:18114,
 * this machine through the build's hosts file) as one JSON report with its parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackTest {

    @Test
    public void eventIsReportedWithItsParameters() throws Exception {
        // Synchronized because the server's handler thread adds to this list while the test thread
        // reads it.
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        SSLContext ssl = StubServer.sslContext();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 18114), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Reads the whole request body in 4096-byte chunks until read returns -1 and stores it as
        // UTF-8 text. It then answers 200 with the two-byte body "{}".
        server.createContext("/v1/stats/app", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = exchange.getRequestBody().read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            bodies.add(body.toString("UTF-8"));
            byte[] reply = "{}".getBytes("UTF-8");
            // The exact content length must be sent before the body is written; here reply.length
            // is 2.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            EventTrack.initialize(RuntimeEnvironment.getApplication());
            // The two values passed here come back in the report as param1 ("app-1") and param2
            // (3).
            EventTrack.event("touch_go_play", AnalyticsParams.build("app-1", 3));

            JSONObject report = null;
            // Gives up after 30 seconds and checks the bodies every 20 ms until then.
            long end = System.currentTimeMillis() + 30000;
            while (report == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no report arrived");
                }
                Thread.sleep(20);
                // Iterating a synchronized list needs a manual lock on it; the handler thread's
                // add waits on the same lock.
                synchronized (bodies) {
                    for (String body : bodies) {
                        // Other reports can reach the same path, so only a body that names this
                        // event counts; if several match, the last one is kept.
                        if (body.contains("touch_go_play")) {
                            report = new JSONObject(body);
                        }
                    }
                }
            }
            assertEquals("touch_go_play", report.getString("event"));
            // event_params is itself a JSON string inside the report, so it is parsed a second
            // time.
            JSONObject params = new JSONObject(report.getString("event_params"));
            assertEquals("app-1", params.getString("param1"));
            assertEquals(3, params.getInt("param2"));
            assertEquals("Android", report.getString("system"));
            // The first start of the app counts as a new user.
            assertEquals(1, report.getInt("user_type"));
        } finally {
            // Stopping with no delay inside finally frees port 18114 even when an assertion fails.
            server.stop(0);
        }
    }
}
