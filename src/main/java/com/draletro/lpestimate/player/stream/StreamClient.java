package com.draletro.lpestimate.player.stream;

/**
 * A test clip reader that pushes frames into a sink from its own thread.
 */
public interface StreamClient {

    void setSink(FrameSink sink);

    void start();

    void stop();

    default void setFrameSink(FrameSink sink) {
        setSink(sink);
    }
}
