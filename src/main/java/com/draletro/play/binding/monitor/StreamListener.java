package com.draletro.play.binding.monitor;

/**
 * Receives the stream monitor's snapshot on every tick.
 */
public interface StreamListener {
    void onSnapshot(long timeMs, StreamSnapshot snapshot);
}
