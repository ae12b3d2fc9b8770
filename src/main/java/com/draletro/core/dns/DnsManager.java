/*
 * Offers a singleton whose resolve blocks the caller for at most the given time while the lookup
 * runs on a cached thread pool. Every failure, including a timeout, returns an empty array.
 * Callers therefore cannot tell a timeout from an unknown host except through the WARN log, which
 * names the exception.
 */
package com.draletro.core.dns;

import android.content.Context;

import com.draletro.core.common.log.VIULogger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Resolves host names through the system resolver with a time limit, for the signalling and stream
 * addresses.
 */
public class DnsManager {
    private static final String TAG = "DnsManager";
    private static volatile DnsManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    private DnsManager(Context context) {
        this.context = context;
    }

    public static DnsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager(context);
                }
            }
        }
        // The first caller's context is stored as given. Later calls only fill a missing context,
        // and then they use the application context.
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Only logs. resolve does not depend on init having been called.
     */
    public void init() {
        VIULogger.water(9, TAG, "init");
    }

    /** The host's addresses (IPv4 and IPv6 literals); empty when it does not resolve in time. */
    public String[] resolve(final String host, int timeoutMs) {
        if (host == null || host.isEmpty()) {
            return new String[0];
        }
        Future<InetAddress[]> future = executor.submit(new java.util.concurrent.Callable<InetAddress[]>() {
            @Override
            public InetAddress[] call() throws Exception {
                return InetAddress.getAllByName(host);
            }
        });
        try {
            // A timeoutMs of 0 or less is raised to 1 ms, so future.get never waits without a
            // limit.
            InetAddress[] addresses = future.get(Math.max(1, timeoutMs), TimeUnit.MILLISECONDS);
            List<String> ips = new ArrayList<>();
            for (InetAddress address : addresses) {
                ips.add(address.getHostAddress());
            }
            return ips.toArray(new String[0]);
        } catch (Exception e) {
            // cancel(true) interrupts the worker if the lookup is still running, so a timed-out
            // lookup does not keep the pool task busy on purpose.
            future.cancel(true);
            VIULogger.water(VIULogger.WARN, TAG, "resolve " + host + " failed: " + e);
            return new String[0];
        }
    }
}
