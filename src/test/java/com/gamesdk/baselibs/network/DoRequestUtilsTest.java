/*
 * Starts a plain HTTP server on a free local port before each test and stops it after. The server
 * records each decoded request body and replies with JSON on /ok and HTML on any other path. The
 * test sends the same params through doRequest and doRequestWithShortTimeout, then pumps the main
 * looper until the callback fires. It checks that the callback runs on the main thread, that the
 * body carries the params, and that a non-JSON reply arrives as an error string.
 */
package com.gamesdk.baselibs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.gamesdk.baselibs.network.model.RequestModel;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's requests: form POST off the main thread, JSON reply or error back on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoRequestUtilsTest {
    private HttpServer server;
    /**
     * Filled from the server's handler thread with each URL-decoded request body, so the test can
     * search it for plain text.
     */
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URLs are built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Stops at the first read that returns 0 or less, not only at -1.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            // Decodes the whole body at once, so the test can look for name=张三 as typed instead of
            // its percent-encoded form.
            bodies.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            byte[] reply = (exchange.getRequestURI().getPath().equals("/ok")
                    ? "{\"code\":1,\"msg\":\"ok\"}" : "<html>gateway</html>").getBytes("UTF-8");
            // Both paths answer 200, so the error the second call expects comes from the HTML body
            // and not from the status code.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to 5 s, sleeping 20 ms for the request thread and then idling the main looper
     * so a posted callback runs. It returns quietly on timeout and leaves the failure to the
     * asserts.
     */
    private void waitFor(List<?> answers) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsParamsAndAnswersOnTheMainThreadWithJsonOrAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final List<Object> answers = new ArrayList<>();
        DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // Each callback asserts it runs on the main looper's thread, which is why waitFor
                // must idle that looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers.add(data);
            }

            @Override
            public void callbackError(String error) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers.add(error);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("name", "张三");

        // The request goes to /ok, which replies with code 1, so the answer is the parsed JSON
        // object.
        DoRequestUtils.doRequest(activity, callback, new RequestModel(base + "/ok", activity, params, false));
        waitFor(answers);
        assertEquals(1, ((JSONObject) answers.get(0)).getInt("code"));
        assertTrue(bodies.get(0).contains("phone=13800000000"));
        assertTrue(bodies.get(0).contains("name=张三"));

        answers.clear();
        DoRequestUtils.doRequestWithShortTimeout(activity, callback, new RequestModel(base + "/html", activity, params, false));
        waitFor(answers);
        assertNotNull(answers.get(0));
        // The HTML reply reaches callbackError as a String instead of a JSONObject.
        assertTrue(answers.get(0) instanceof String);
    }
}
