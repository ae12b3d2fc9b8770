/*
 * Runs the network estimate end to end against a local HttpServer that serves both a speed-test
 * configuration and a 2 MiB test file. The server must be started with serve() before
 * runEstimate(), because the estimator fetches the configuration as soon as it starts. The shared
 * listener writes into the result and events fields. runEstimate polls those fields while idling
 * the main looper, so callbacks posted there get to run. tearDown stops the estimator and then the
 * server, after the assertions have already read the downloaded file.
 */
package com.draletro.lpestimate.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draletro.lpestimate.EstimatorManager;
import com.draletro.lpestimate.NetworkEstimator;
import com.draletro.lpestimate.config.EstimatorConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The network estimate as a host runs it: the speed-test configuration comes from the configured
 * host (port 18108, which the build's hosts file points at this machine), the ping goes to the
 * download host, and the test file is downloaded into the raw directory.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEstimateTest {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. It is used both as the declared response length and as
     * the file length the download test expects.
     */
    private static final int FILE_SIZE = 2 * 1024 * 1024;
    /** Where the hosts file points the configured host (the stand-in address setting). */
    private static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only errors and area types are recorded, as short strings. This lets a test compare the
     * whole sequence through toString, e.g. "[area loopback, error 102]".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null until onResult fires; runEstimate(true) waits on this field.
     */
    private NetworkEstimateResult result;
    private HttpServer server;
    private NetworkEstimator estimator;

    /**
     * Speed, progress and ping callbacks are ignored, so the tests assert only on area, error and
     * the final result.
     */
    private final NetworkEstimateListener listener = new NetworkEstimateListener() {
        @Override
        public void onResult(NetworkEstimateResult r) {
            result = r;
        }

        @Override
        public void onRTSpeed(int speed) {
        }

        @Override
        public void onProgress(int percent, int type) {
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onRTPing(int delayMs, int lossRate) {
        }

        @Override
        public void onAreaType(String areaType) {
            events.add("area " + areaType);
        }
    };

    /**
     * Binds the fixed port 18108, because the estimator reaches the configuration through the
     * configured host rather than a port chosen here. A backlog of 0 means the system default.
     */
    private void serve(final String config) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 18108), 0);
        server.createContext("/v1/servo/speedtesturl", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            // Declares exactly the body's byte length, so the client reads the whole JSON and then
            // sees the end of the stream.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/clips.zip", exchange -> {
            // Declares the full FILE_SIZE before writing, so a client can learn the length from
            // the headers alone.
            exchange.sendResponseHeaders(200, FILE_SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[FILE_SIZE]);
            } catch (Exception ignored) {
                // the length probe closes early
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stopped after the checks: a cancel that reaches the download before it has closed its
        // file deletes it, even when the download is complete.
        if (estimator != null) {
            estimator.stop();
        }
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /**
     * With untilResult true it waits for onResult; with false it returns on the first recorded
     * event. On timeout it returns quietly and leaves the failure to the caller's assertions.
     */
    private void runEstimate(boolean untilResult) throws InterruptedException {
        estimator = EstimatorManager.getNetworkEstimator(context);
        estimator.init("access.betacloud.example");
        // The listener is set before start() so that no early callback, such as the area type, is
        // missed.
        estimator.setNetworkEstimateListener(listener);
        estimator.start();
        // Allows up to 30 seconds. Each 50 ms pass idles the main looper, so callbacks the
        // estimator posted there are delivered before the condition is checked again.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline
                && (untilResult ? result == null : events.isEmpty())) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pingsAndDownloadsTheConfiguredFile() throws Exception {
        // Return code 0 with one URL pointing back at this server's /clips.zip. The "point" value
        // comes back through onAreaType as "area loopback".
        serve("{\"ret\":{\"code\":0},\"speed_test\":{\"urls\":[\"http://" + ADDRESS + ":18108/clips.zip\"],"
                + "\"point\":\"loopback\"}}");
        runEstimate(true);

        assertNotNull("no result, events " + events, result);
        assertTrue(events.contains("area loopback"));
        // Expects an exact loss rate of 0, since the delta is 0.
        assertEquals(0f, result.getLossRate(), 0f);
        assertTrue(result.getSpeed() > 0);
        // The download lands in the raw directory under the video source file name. Its length
        // must match every byte served.
        File file = new File(EstimatorConfig.getRawDirectory(context), EstimatorConfig.getVideoSourceFileName());
        assertEquals(FILE_SIZE, file.length());
    }

    @Test
    public void refusedConfigurationEndsWithError100() throws Exception {
        // A non-zero return code must end the run with error 100 alone: no area event and no
        // download.
        serve("{\"ret\":{\"code\":1}}");
        runEstimate(false);

        assertEquals("[error 100]", events.toString());
    }

    @Test
    public void missingTestFileEndsWithError102() throws Exception {
        // No context is registered for /gone.zip, so HttpServer answers 404. The area event still
        // arrives first, because it comes from the configuration.
        serve("{\"ret\":{\"code\":0},\"speed_test\":{\"urls\":[\"http://" + ADDRESS + ":18108/gone.zip\"],"
                + "\"point\":\"loopback\"}}");
        runEstimate(false);
        // runEstimate(false) returns once the area event arrives, so this loop waits again, for up
        // to 30 seconds, for the second event.
        long deadline = System.currentTimeMillis() + 30000;
        while (events.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[area loopback, error 102]", events.toString());
    }
}
