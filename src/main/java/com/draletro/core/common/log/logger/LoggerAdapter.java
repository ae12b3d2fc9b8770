/*
 * Passes every LogAdapter call, unchanged and in order, to the one LogSink given at construction;
 * the adapter keeps no state of its own.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * The LogAdapter that passes every message to a sink (a ChunkedLogger).
 */
public class LoggerAdapter implements LogAdapter {
    private final LogSink sink;

    public LoggerAdapter(LogSink sink) {
        this.sink = sink;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // Always true, so no message is dropped here.
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        sink.log(priority, tag, message);
    }

    @Override
    public void write(int priority, int level, String message, Map<String, String> params) {
        sink.write(priority, level, message, params);
    }

    @Override
    public void release() {
        sink.release();
    }
}
