package com.draletro.lpestimate.network.ping;

import java.net.InetAddress;

/**
 * Probes a host a number of times with InetAddress.isReachable (ICMP echo where permitted, else a
 * TCP probe to port 7), timing each answer. start blocks the calling thread until the run ends or
 * stop is called.
 */
public class Pinger {
    private static final int TIMEOUT_MS = 1000;
    private static final int INTERVAL_MS = 200;

    private final String host;
    private int count = 4;
    private volatile boolean stopped;

    public interface PingObserver {
        void onSample(PingSample pingSample);

        void onFinished(PingSummary pingSummary);

        void onError(Exception e);
    }

    private Pinger(String host) {
        this.host = host;
    }

    public static Pinger create(String host) {
        return new Pinger(host);
    }

    public Pinger setCount(int count) {
        this.count = count;
        return this;
    }

    public void stop() {
        stopped = true;
    }

    public void start(PingObserver observer) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            observer.onError(e);
            return;
        }
        long sent = 0;
        long lost = 0;
        float min = Float.MAX_VALUE;
        float max = 0;
        float sum = 0;
        float jitterSum = 0;
        float last = -1;
        for (int i = 0; i < count && !stopped; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            sent++;
            long begin = System.nanoTime();
            boolean reached;
            try {
                reached = address.isReachable(TIMEOUT_MS);
            } catch (Exception e) {
                reached = false;
            }
            if (!reached) {
                lost++;
                continue;
            }
            float time = (System.nanoTime() - begin) / 1000000f;
            min = Math.min(min, time);
            max = Math.max(max, time);
            sum += time;
            if (last >= 0) {
                jitterSum += Math.abs(time - last);
            }
            last = time;
            observer.onSample(new PingSample(time));
        }
        long answered = sent - lost;
        observer.onFinished(new PingSummary(sent, lost,
                answered > 0 ? min : 0,
                answered > 0 ? sum / answered : 0,
                max,
                answered > 1 ? jitterSum / (answered - 1) : 0));
    }
}
