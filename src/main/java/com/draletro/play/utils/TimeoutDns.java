/*
 * Resolves hostnames for OkHttp with InetAddress.getAllByName on a separate thread and waits at
 * most timeoutMs for the answer. Timeouts, resolver errors and interruption all come out as
 * UnknownHostException, the exception OkHttp's Dns interface declares.
 */
package com.draletro.play.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * System DNS lookup that gives up after a fixed time instead of waiting for the resolver.
 */
public class TimeoutDns implements Dns {
    private final long timeoutMs;

    public TimeoutDns(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Arrays.asList(InetAddress.getAllByName(hostname)));
        // A new thread is started for every lookup; it is a daemon so a lookup still blocked in
        // the resolver does not keep the process alive.
        Thread thread = new Thread(task, "TimeoutDns");
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread; the caller is released now whether or not
            // the resolver stops.
            task.cancel(true);
            throw new UnknownHostException("dns timeout after " + timeoutMs + "ms: " + hostname);
        } catch (ExecutionException e) {
            UnknownHostException ex = new UnknownHostException("dns failed: " + hostname);
            // The resolver's own exception is kept as the cause so its message stays visible.
            ex.initCause(e.getCause());
            throw ex;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
            throw new UnknownHostException("dns interrupted: " + hostname);
        }
    }
}
