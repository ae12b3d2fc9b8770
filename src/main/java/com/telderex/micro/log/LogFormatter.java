/*
 * Defines the platform line separator and FormatterConfig, a mutable holder for a timestamp, a
 * date format and a LogSink; the constructor runs requireNonNull on its config.
 */
package com.telderex.micro.log;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.telderex.micro.log.Preconditions.requireNonNull;

public class LogFormatter implements LogSettings {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public LogFormatter(FormatterConfig config) {
        requireNonNull(config);
    }

    public static final class FormatterConfig {

        public Date timestamp;
        public SimpleDateFormat dateFormat;
        public LogSink sink;
    }
}
