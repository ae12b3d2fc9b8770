/*
 * Builds the process-wide logging setup once, when the class is first loaded. A formatter config
 * gets a timestamp pattern, a creation time and a CSV file sink that runs on its own handler
 * thread. The config is then wrapped in a LogSettingsHolder and added to SharedState.registry.
 * None of this runs until code first touches LOG_LEVEL or the class, so load order decides when
 * logging starts.
 */
package com.telderex.micro.common;

import android.os.HandlerThread;

import com.telderex.micro.log.CsvLogger;
import com.telderex.micro.log.LogFormatter;
import com.telderex.micro.log.LogSettingsHolder;
import com.telderex.micro.log.SharedState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggerInitializer {

    public static final int LOG_LEVEL;

    static {

        LOG_LEVEL = 0;

        // 初始化
        LogFormatter.FormatterConfig builder = new LogFormatter.FormatterConfig();
        builder.dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.getDefault());
        // The null checks fill in only the fields that are still unset on the config.
        if (builder.timestamp == null) {
            builder.timestamp = new Date();
        }
        if (builder.dateFormat == null) {
            builder.dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
        }
        if (builder.sink == null) {
            // 日志写入 /storage/emulated/0/logger，单个文件上限 512000 字节
            String folder = "/storage/emulated/0" + File.separatorChar + "logger";
            HandlerThread thread = new HandlerThread("AndroidFileLogger." + folder);
            thread.start();
            // File writes are posted to a handler on the dedicated thread's looper, so disk I/O
            // stays off the caller's thread. The thread must be started first, or getLooper has no
            // looper to return.
            CsvLogger.CsvWriterHandler writeHandler = new CsvLogger.CsvWriterHandler(thread.getLooper(), folder, 512000);
            builder.sink = new CsvLogger(writeHandler);
        }
        LogFormatter formatter = new LogFormatter(builder);
        // 日志设置持有器
        LogSettingsHolder holder = new LogSettingsHolder(formatter);
        // 登记日志设置持有器
        SharedState.registry.items.add(holder);
    }

}
