/*
 * Hands out two kinds of ids: random UUID strings for one-off requests, and decimal strings from a
 * counter shared by every caller in the process.
 */
package com.draletro.core.network.api;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids of signalling requests; a reply carries its request's id back.
 */
public class RequestIdGenerator {
    private static final AtomicLong counter = new AtomicLong();

    /** A unique request id. */
    public static String generate() {
        return UUID.randomUUID().toString();
    }

    /** The next id of a numbered series (heartbeats). */
    public static String next() {
        // incrementAndGet makes the first id "1" and keeps ids distinct even when threads call at
        // once.
        return String.valueOf(counter.incrementAndGet());
    }
}
