/*
 * Fans log calls out to a concurrent set of adapters. The level methods take the tag that withTag
 * stored for the current thread, format the message with String.format when arguments are given,
 * append any throwable's stack trace, and call log on each adapter whose isLoggable accepts the
 * call. writeToAdapters instead passes structured report entries to every adapter's write, with no
 * filter. With no adapters registered, both paths only print an error line to the Android log when
 * logging is enabled.
 */
package com.draletro.core.common.log.logger;

import android.util.Log;

import com.draletro.core.common.LogFlags;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches log messages to the registered {@link LogAdapter}s.
 */
public class Printer implements LogEmitter {

    /**
     * The tag is stored per thread and removed once read, so it applies to a single log call.
     */
    private final ThreadLocal<String> tagHolder = new ThreadLocal<String>();
    /**
     * Map used as a set: adding the same adapter twice keeps one entry.
     */
    private final ConcurrentHashMap<LogAdapter, LogAdapter> adapters = new ConcurrentHashMap<>();

    private String takeTag() {
        String tag = tagHolder.get();
        if (tag != null) {
            tagHolder.remove();
        }
        return tag;
    }

    private void logInternal(int logType, Throwable throwable, String message, Object... args) {
        logToAdapters(logType, takeTag(), format(message, args), throwable);
    }

    /**
     * Formats the provided message and arguments using the provided format.
     *
     * @param message the message to log
     * @param args the arguments
     * @return decorated string
     */
    public String format(String message, Object... args) {
        // Without arguments the message is returned as is, so percent signs in plain messages are
        // not treated as format codes.
        if (args != null && args.length != 0) {
            message = String.format(message, args);
        }
        return message;
    }

    public LogEmitter withTag(String am) {
        // A null tag leaves any tag already set for this thread in place.
        if (am != null) {
            tagHolder.set(am);
        }
        return this;
    }

    public void clearAdapters() {
        adapters.clear();
    }

    public void writeToAdapters(int priority, int level, String message,
                                Map<String, String> params) {
        if (adapters.size() > 0) {
            Collection<LogAdapter> logAdapterArray = adapters.values();

            for (LogAdapter adapter : logAdapterArray) {
                adapter.write(priority, level, message, params);
            }
        } else {
            if (LogFlags.logEnabled) {
                Log.e(params.get("Tag"), "logAdapters is empty!!!!  " + message);
            }
        }
    }

    public synchronized void logToAdapters(int priority, String tag, String message, Throwable throwable) {
        // Example: message x with a throwable becomes x, then " : ", then the stack trace. A null
        // message becomes the stack trace alone. A message still empty or null after that is
        // replaced with placeholder text.
        if ((throwable != null) && (message != null)) {
            message += " : " + LogUtils.getStackTraceString(throwable);
        }
        if ((throwable != null) && (message == null)) {
            message = LogUtils.getStackTraceString(throwable);
        }
        if (LogUtils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        if (adapters.size() > 0) {
            Collection<LogAdapter> logAdapterArray = adapters.values();
            for (LogAdapter adapter : logAdapterArray) {
                if (adapter.isLoggable(priority, tag)) {
                    adapter.log(priority, tag, message);
                }
            }
        } else {
            if (LogFlags.logEnabled) {
                Log.e(tag, "logAdapters is empty!!!!  " + message);
            }
        }

    }

    public void addAdapter(LogAdapter adapter) {
        adapters.put(adapter, adapter);
    }

    public void debugObject(Object object) {
        // The object is converted to text first, so it is never used as a format string.
        logInternal(Log.DEBUG, null, LogUtils.objectToString(object));
    }

    public void error(String message, Object... args) {
        printError(null, message, args);
    }

    public void info(String message, Object... args) {
        logInternal(Log.INFO, null, message, args);
    }

    public void verbose(String message, Object... args) {
        logInternal(Log.VERBOSE, null, message, args);
    }

    public void warn(String message, Object... args) {
        logInternal(Log.WARN, null, message, args);
    }

    public void printError(Throwable exception, String message, Object... args) {
        logInternal(Log.ERROR, exception, message, args);
    }

    /**
     * Releases each adapter, then empties the set. Both this method and logToAdapters synchronize
     * on the printer, so a log dispatch cannot interleave with a release.
     */
    public synchronized void releaseAll() {
        // 销毁所有adapter
        Collection<LogAdapter> logAdapterArray = adapters.values();
        for (LogAdapter info : logAdapterArray) {
            info.release();
        }
        clearAdapters();
    }

    public void removeAdapter(LogAdapter info) {
        adapters.remove(info);
    }
}
