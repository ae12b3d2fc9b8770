/*
 * Log sink whose log path resolves a tag, cuts a message into byte chunks of at most 4000, splits
 * each chunk into lines, and passes every line to a LogWriter. write forwards structured report
 * entries to the same writer unchanged. When no writer is supplied, the builder starts a
 * background HandlerThread, runs an UploadLogAdapter.UploadHandler on its looper and wraps it in
 * an UploadLogAdapter. The thread and handler live in static fields, so the latest build replaces
 * them and release on any instance stops those.
 */
package com.draletro.core.common.log.logger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.draletro.core.common.log.VIULogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A {@link LogSink} that splits long messages into chunks and lines
 * before passing them to its {@link LogWriter}.
 */
public class ChunkedLogger implements LogSink {

    private final int logLevel;
    /**
     * Static, so each new ChunkedLogger overwrites these values and they are shared by all
     * instances.
     */
    private static HandlerThread handlerThread;
    private static Handler handler;
    private final LogWriter writer;
    private final String tag;
    /**
     * Provide instance of builder for required parameters.
     *
     * @return Builder with sample required parameters.
     */
    public static LoggerBuilder builder() {
        return new LoggerBuilder();
    }

    public static class LoggerBuilder {

        public int logLevel;
        public int flags;
        public String tag;
        public DateFormat dateFormat;
        public Date date;
        public LogWriter writer;
        public Handler handler;
        public HandlerThread handlerThread;
        public String prefix;

        private LoggerBuilder() {
            // Defaults are VERBOSE level, no prefix and no flags. The tag stays null unless setTag
            // is called.
            logLevel = 2;
            prefix = "";
            flags = 0;
        }

        public LoggerBuilder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public LoggerBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public LoggerBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Fills in a missing date and date format, and creates the upload writer only when none
         * was set. The tag becomes the UploadHandler's directory path, and new File throws on a
         * null path, so setTag must be called before build whenever the default writer is used.
         */
        public ChunkedLogger build() {
            if (date == null) {
                date = new Date();
            }
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("", Locale.CHINA);
            }

            if (writer == null) {
                // 1 MiB (1024 * 1024) is handed to the handler as its file size limit.
                int maxFileSizeBytes = VIULogger.MAX_BYTES;
                handlerThread = new HandlerThread("VIULoggerThread",
                        Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                handler = new UploadLogAdapter.UploadHandler(handlerThread.getLooper(),
                        tag, maxFileSizeBytes);
                writer = new UploadLogAdapter(handler, dateFormat);
            }
            return new ChunkedLogger(this);
        }

    }

    private ChunkedLogger(LoggerBuilder builder) {
        this.logLevel = builder.logLevel;
        this.writer = builder.writer;
        // The instance tag comes from the builder prefix, not from setTag; setTag only reaches the
        // writer's directory path.
        this.tag = builder.prefix;
        this.handlerThread = builder.handlerThread;
        this.handler = builder.handler;
    }

    private String decorate(int priority, String tag, int method, String message) {
        return message;
    }


    /**
     * Combines the instance tag with the caller's tag. Example: instance tag A and caller tag B
     * give A-B, while an empty caller tag or a caller tag equal to A gives A. With an empty
     * instance tag, the caller's tag is used, or the instance tag when the caller's tag is also
     * empty.
     */
    private String resolveTag(String commonTag) {
        String decoratedTag;
        if (!LogUtils.isEmpty(this.tag)) {
            if (LogUtils.isEmpty(commonTag) || LogUtils.equals(this.tag, commonTag)) {
                decoratedTag = this.tag;
            } else {
                decoratedTag = this.tag + "-" + commonTag;
            }
        } else if (LogUtils.isEmpty(commonTag) || LogUtils.equals(this.tag, commonTag)) {
            decoratedTag = this.tag;
        } else {
            decoratedTag = commonTag;
        }

        return decoratedTag;
    }

    private void emit(int priority, String tag, String message) {
        this.writer.log(priority, tag, message);
    }

    private void emitLines(int priority, String tag, String message) {
        // Splits on the system line separator, so a message holding two separated lines produces
        // two emit calls.
        String[] rawLines = message.split(System.getProperty("line.separator"));
        int size = rawLines.length;
        for (int i = 0; i < size; i++) {
            String line = "" + rawLines[i];
            emit(priority, tag, line);
        }
    }

    @Override
    public void log(int priority, String tag, String message) {
        tag = resolveTag(tag);
        message = this.decorate(priority, tag, this.logLevel, message);

        // Length is measured in default-charset bytes, not characters. Example: a 9000-byte
        // message is cut at offsets 0, 4000 and 8000 into pieces of 4000, 4000 and 1000 bytes,
        // each then split into lines.
        byte[] bytes = message.getBytes();
        int length = bytes.length;
        if (length <= 4000) { // Log less than 4000 bytes
            emitLines(priority, tag, message);
            return;
        }

        for (int i = 0; i < length; i += 4000) {
            int count = Math.min(length - i, 4000);
            emitLines(priority, tag,
                    new String(bytes, i, count));
        }
    }

    @Override
    public void release() {
        // Clears the static handler and stops the static thread. quitSafely, on API 18 and up,
        // lets messages already due finish; the older quit stops without them.
        if (null != handler) {
            handler.removeCallbacks(null);
            handler = null;
        }
        if (null != handlerThread) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
    }

    @Override
    public void write(int priority, int level, String message, Map<String, String> params) {
        // Structured entries bypass tag resolution and chunking.
        writer.write(priority, level, message, params);
    }
}
