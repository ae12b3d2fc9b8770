/*
 * Output contract: isLoggable answers per priority and tag, log takes a single line, write takes a
 * level plus key-value params, and release ends the adapter's use.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * A log output the Printer hands every message to (the host can add its own through
 * ILightPlay.setLogAdapter).
 */
public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);

    void write(int priority, int level, String message, Map<String, String> params);

    void release();
}
