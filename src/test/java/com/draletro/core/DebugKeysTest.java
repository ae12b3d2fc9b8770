/*
 * Exercises two debug keys on ILightPlay. Before each test a loopback HTTP server from the JDK's
 * com.sun.net.httpserver serves the union release path, captures the request's query and body, and
 * replies with code 0. The flow-id test checks that debug_get returns DataCenter's flow id. The
 * force-quit test stores a cloud config whose address entry points union_url at this server and
 * sets the session's access key so findAddress picks that entry. It then calls debug_set with a
 * Bundle of session fields and waits on a latch for the force-quit listener, checking the callback
 * code, the signed query and the JSON body.
 */
package com.draletro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.CloudConfigManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.api.OnForceQuitListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Debug keys the host uses: the SDK flow id (1051), and the force quit of a session left on the
 * server (2026), a signed union release sent to the union address that the stored cloud config
 * gives for the access key.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugKeysTest {
    /**
     * The key passed to debug_set to start the force quit.
     */
    private static final String FORCE_QUIT_KEY = "8DF20A61-298E-4696-A1ED-22C51E47CDCF2026";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread after the latch, so they
     * are volatile.
     */
    private volatile String query;
    private volatile String body;

    @Before
    public void startUnion() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/union/release", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The raw query is kept undecoded, so the assertions see exactly what the client
                // sent.
                query = exchange.getRequestURI().getRawQuery();
                body = read(exchange.getRequestBody());
                // The reply carries code 0; the test expects the force-quit listener to report 0
                // after it.
                byte[] reply = "{\"ret\":{\"code\":0,\"msg\":\"released\"}}".getBytes(UTF8);
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopUnion() {
        server.stop(0);
    }

    @Test
    public void flowIdKeyGivesTheFlowIdCreatedAtInit() {
        // Releasing first makes getOrCreateFlowId create a fresh id in a new DataCenter, and
        // debug_get must return that same id.
        DataCenter.releaseInstance();
        String flowId = DataCenter.getInstance().getCoreData().getOrCreateFlowId();

        assertEquals(flowId, APIFactory.createILightPlay().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1051"));
    }

    @Test
    public void forceQuitReleasesTheSessionAtTheConfiguredUnion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One address entry for access key ak-1, whose union_url is host:port with no scheme,
        // pointing at the server above.
        String config = "{\"ret\":{\"code\":0},\"body\":{\"address\":[{\"accessKey\":\"ak-1\",\"accessSecret\":\"secret\","
                + "\"union_url\":\"127.0.0.1:" + server.getAddress().getPort() + "\"}]}}";
        new CloudConfigManager(context).parseConfig(config);
        CloudConfigCenter.getInstance().init(context);
        DataCenter.getInstance().getAuthSession().accessKey = "ak-1";
        // Confirms that the parsed config and the session's access key now resolve to this entry
        // before the release is started.
        assertEquals("secret", CloudConfigCenter.getInstance().findAddress().getAccessSecret());

        final CountDownLatch done = new CountDownLatch(1);
        // Starts at -99 so that a missing callback can never pass as code 0.
        final AtomicInteger result = new AtomicInteger(-99);
        ILightPlay lightPlay = APIFactory.createILightPlay();
        lightPlay.setOnForceQuitListener(new OnForceQuitListener() {
            @Override
            public void onForceQuit(int code, String msg) {
                result.set(code);
                done.countDown();
            }
        });
        Bundle params = new Bundle();
        params.putInt("uuid", 7);
        params.putInt("gid", 12);
        params.putString("flowId", "flow-1");
        params.putString("appId", "app-1");
        params.putString("bizId", "biz-1");
        params.putString("accessKey", "ak-1");
        params.putString("accessKeySecret", "secret");
        lightPlay.debug_set(FORCE_QUIT_KEY, params, null, null, null);

        // The release completes off the test thread, so the test waits up to 10 s for the
        // listener.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result.get());
        // The query itself is the failure message, and it must carry both the AccessKey and
        // Signature parameters.
        assertTrue(query, query.contains("AccessKey=ak-1") && query.contains("Signature="));
        JSONObject json = new JSONObject(body);
        assertEquals(7, json.getInt("uuid"));
        assertEquals("flow-1", json.getString("flow_id"));
    }

    /**
     * Reads until read returns -1 (or 0) and decodes the whole body as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }
}
