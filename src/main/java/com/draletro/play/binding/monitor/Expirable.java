package com.draletro.play.binding.monitor;

/**
 * A measurement whose samples go stale; checkTimeout drops what is older than its window.
 */
public interface Expirable {
    void checkTimeout(long nowMs);
}
