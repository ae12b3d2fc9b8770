/*
 * Runs at most one background probe loop at a time. start replaces any running loop with a new
 * daemon thread that times a TCP connect to the given address, passes each successful time to the
 * rate collector's setHistorySize, then sleeps one second. stop interrupts that thread and forgets
 * it.
 */
package com.draletro.play.areaping;

import com.draletro.core.datareport.qualityReport.QualityReportManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the round trip to one address once a second, as the time a TCP connect takes, and
 * adds each answer to the dial-point history of the quality report. Unanswered probes add
 * nothing.
 */
public class AreaPingHelper {
    private static final int INTERVAL_MS = 1000;
    /**
     * Caps each connect below one second; a probe that times out makes that cycle about two
     * seconds long once the sleep is added.
     */
    private static final int TIMEOUT_MS = 999;
    private static AreaPingHelper instance;
    private Thread worker;

    public static synchronized AreaPingHelper getInstance() {
        if (instance == null) {
            instance = new AreaPingHelper();
        }
        return instance;
    }

    public synchronized void start(final String ip, final int port) {
        // Stopping first keeps a single worker alive, so two start calls in a row leave only the
        // newer address being probed.
        stop();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    int rtt = probe(ip, port);
                    if (rtt >= 0) {
                        QualityReportManager.getInstance().getCollector().rateCollector.setHistorySize(rtt);
                    }
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // stop usually lands during this sleep. If the interrupt came during the
                        // connect, the flag stays set, so this sleep throws at once and the loop
                        // still ends.
                        return;
                    }
                }
            }
        }, "area-ping");
        // Daemon, so a loop that was never stopped does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * The connect time in ms, or -1 when the address does not answer in time.
     */
    static int probe(String ip, int port) {
        Socket socket = new Socket();
        long begin = System.nanoTime();
        try {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
            // Elapsed nanoseconds are truncated to whole milliseconds, so 12,900,000 ns gives 12.
            return (int) ((System.nanoTime() - begin) / 1000000L);
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
