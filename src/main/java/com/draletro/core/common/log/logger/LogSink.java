/*
 * Same log, write and release calls as LogAdapter, but without an isLoggable check.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * Where a LoggerAdapter puts its lines.
 */
public interface LogSink {
    void log(int priority, String tag, String message);

    void write(int priority, int level, String message, Map<String, String> params);

    void release();
}
