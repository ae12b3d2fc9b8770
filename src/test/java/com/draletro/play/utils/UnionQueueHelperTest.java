/*
 * Each test starts an HttpServer on a free loopback port and scripts its replies by poll count. It
 * then configures UnionQueueHelper with a uuid, a queue session id, a host and a port. The wait
 * loops move Robolectric's clock forward 31 seconds, idle the main looper so that a poll scheduled
 * on it comes due, and sleep so the HTTP round trip on the server thread can finish. Polling must
 * survive a failed or unparsable reply and end once a reply carries queue_flag 1 and a flow id.
 */
package com.draletro.play.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queue polling against a loopback queue server: a failed poll is tried again later, a rank
 * reply reaches the listener, and the flow id ends the polling.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionQueueHelperTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void pollingSurvivesAFailedPollAndEndsWithTheFlowId() throws Exception {
        final AtomicInteger polls = new AtomicInteger();
        final List<String> queries = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back later through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/uqueue/get_rank_info", exchange -> {
            // The handler runs on the server's thread while the test thread reads the count, hence
            // AtomicInteger.
            int poll = polls.incrementAndGet();
            // The list is locked both here and when the test reads it, because the two threads
            // touch it.
            synchronized (queries) {
                queries.add(exchange.getRequestURI().getQuery());
            }
            String body;
            int status = 200;
            // Script: poll 1 gets a 500 with a body that is not JSON; poll 2 gets rank 3 of 10
            // with ewtime 20 and queue_flag 0; every later poll gets queue_flag 1 with flow-7.
            if (poll == 1) {
                status = 500;
                body = "busy";
            } else if (poll == 2) {
                body = "{\"ret\":{\"code\":0},\"body\":{\"queue_flag\":0,\"seg_interval\":1,\"rank\":3,\"total\":10,\"ewtime\":20}}";
            } else {
                body = "{\"ret\":{\"code\":0},\"body\":{\"queue_flag\":1,\"flow_id\":\"flow-7\"}}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        final List<String> events = new ArrayList<>();
        UnionQueueHelper helper = new UnionQueueHelper();
        helper.setListener(new UnionQueueHelper.RankListener() {
            @Override
            public void onRankInfo(int currentRank, int total, int ewtime) {
                events.add("rank " + currentRank + "/" + total + " " + ewtime);
            }

            @Override
            public void onFlowReady(String flowId, String queueSessionId) {
                events.add("flow " + flowId + " " + queueSessionId);
            }
        });
        // The port is passed as a string, alongside the uuid "42" and the session id "qs-1".
        helper.configure("42", "qs-1", "127.0.0.1", String.valueOf(server.getAddress().getPort()));
        helper.start();

        long deadline = System.currentTimeMillis() + 15000;
        // The loop ends as soon as the flow event arrives, or after 15 seconds of real time. Each
        // round moves the simulated clock 31 seconds so that a poll posted with a delay up to that
        // length becomes due.
        while (!events.contains("flow flow-7 qs-1") && System.currentTimeMillis() < deadline) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // Exactly three polls: the 500 reply was retried rather than ending polling, and the rank
        // reply was followed by another poll.
        assertEquals(3, polls.get());
        // The rank, total and ewtime values pass through unchanged, and the failed first poll
        // produced no event.
        assertEquals("rank 3/10 20", events.get(0));
        // The flow event carries the session id the helper was configured with, not a value from
        // the reply.
        assertEquals("flow flow-7 qs-1", events.get(1));
        synchronized (queries) {
            // Even the first, failed request already carried the uuid and queue session id in its
            // query string.
            assertTrue(queries.get(0).contains("uuid=42"));
            assertTrue(queries.get(0).contains("queue_session_id=qs-1"));
        }
    }

    @Test
    public void pollingGoesOnAfterAReplyThatIsNotJson() throws Exception {
        final AtomicInteger polls = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/uqueue/get_rank_info", exchange -> {
            // The first reply is a 200 whose body is not JSON. The helper must treat it as a
            // failed poll and try again.
            byte[] bytes = (polls.incrementAndGet() == 1 ? "busy"
                    : "{\"ret\":{\"code\":0},\"body\":{\"queue_flag\":1,\"flow_id\":\"flow-8\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        final List<String> flows = new ArrayList<>();
        UnionQueueHelper helper = new UnionQueueHelper();
        helper.setListener(new UnionQueueHelper.RankListener() {
            @Override
            public void onRankInfo(int currentRank, int total, int ewtime) {
            }

            @Override
            public void onFlowReady(String flowId, String queueSessionId) {
                flows.add(flowId);
            }
        });
        helper.configure("42", "qs-1", "127.0.0.1", String.valueOf(server.getAddress().getPort()));
        helper.start();

        long deadline = System.currentTimeMillis() + 15000;
        while (flows.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // Two polls: the unparsable one, then the one with flow-8. Exactly one flow is delivered.
        assertEquals(2, polls.get());
        assertEquals("[flow-8]", flows.toString());
    }
}
