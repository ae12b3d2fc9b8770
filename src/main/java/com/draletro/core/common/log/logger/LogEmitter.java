/*
 * Fluent logging interface in which withTag returns a LogEmitter for chaining; level methods take
 * a message plus varargs, and printError also takes a Throwable.
 */
package com.draletro.core.common.log.logger;

/**
 * Logging calls that take the tag set by withTag.
 */
public interface LogEmitter {
    LogEmitter withTag(String tag);

    void debugObject(Object object);

    void error(String message, Object... args);

    void info(String message, Object... args);

    void verbose(String message, Object... args);

    void warn(String message, Object... args);

    void printError(Throwable exception, String message, Object... args);
}
