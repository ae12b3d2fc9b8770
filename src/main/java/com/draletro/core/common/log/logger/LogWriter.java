/*
 * log takes a tagged line by priority; write takes a leveled message with string params.
 */
package com.draletro.core.common.log.logger;

import java.util.Map;

/**
 * The final writer of a ChunkedLogger: prints lines and stores report records.
 */
public interface LogWriter {
    void log(int priority, String tag, String message);

    void write(int priority, int level, String message, Map<String, String> params);
}
