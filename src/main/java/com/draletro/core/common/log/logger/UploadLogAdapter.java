/*
 * Writer that turns structured log entries into text lines, buffers them in a static StringBuilder
 * and posts them over HTTP from a handler thread. write fills level, thread, code, content and
 * file fields into params, formats them with LogUtils.formatParams, appends the line under the
 * shared lock and schedules message 1002 after 50 ms. UploadHandler.handleMessage takes the buffer
 * under the same lock, resets the counters and posts the text with a blocking OkHttp call to the
 * URL from UnionNetApi. log only echoes to the Android log when logging is enabled.
 */
package com.draletro.core.common.log.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.LogFlags;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.utils.HttpClientProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadLogAdapter implements LogWriter {

    /**
     * Reset when a handler is created and again after each flush.
     */
    public static String sessionTag = "";

    /**
     * Per-instance counter shown in parentheses before each message. It advances for each entry
     * that passes the level check and has params, including entries later dropped at the buffer
     * cap.
     */
    private int sequence = 0;
    private final Handler handler;
    private static Date lastDate = new Date();
    private static DateFormat dateFormat;


    /**
     * Highest numeric suffix found among the existing log files in the log directory.
     */
    private static int maxFileIndex = 0;
    private static String reportUrl;
    private static Object lock = new Object();
    /**
     * Number of lines appended to pendingBuffer since the last flush; guarded by lock.
     */
    public static int pendingCount = 0;
    /**
     * True while a flush message is queued; the flush clears it.
     */
    public static boolean sendScheduled = false;
    private static final MediaType markdownType = MediaType
            .parse("text/x-markdown; charset=utf-8");

    public UploadLogAdapter(Handler handler, DateFormat dateFormat) {
        this.handler = handler;
        UploadLogAdapter.dateFormat = dateFormat;
    }

    public static class UploadHandler extends Handler {
        private File logDir;
        private OkHttpClient httpClient;

        /**
         * Resets the shared buffer and counters, and creates the log directory if needed. It then
         * scans the directory: for a name containing .log but not gsclient, the text between the
         * first underscore and the last dot must parse as an integer. Example: app_12.log gives
         * 12, and the largest such number becomes maxFileIndex; names that fail to parse are
         * skipped.
         */
        public UploadHandler(Looper looper, String path, int maxFileSizeBytes) {
            super(looper);
            sessionTag = "";
            if (pendingBuffer != null) {
                pendingBuffer.delete(0, pendingBuffer.length());
            }
            UploadLogAdapter.pendingCount = 0;
            UploadLogAdapter.sendScheduled = false;
            logDir = new File(path);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File[] logfiles = logDir.listFiles();
            if (logfiles != null) {
                int filecount = logfiles.length;
                for (int i = 0; i < filecount; i++) {
                    String logFileName = logfiles[i].getName();
                    if (logFileName != null
                            && logFileName.length() > 2
                            && logFileName.contains(".log")
                            && !logFileName.contains("gsclient")) {
                        String nameLeft = logFileName.substring(
                                logFileName.indexOf("_") + 1,
                                logFileName.lastIndexOf(".")).toString();
                        try {
                            int no = Integer.parseInt(nameLeft);
                            if (no > UploadLogAdapter.getMaxFileIndex()) {
                                UploadLogAdapter.setMaxFileIndex(no);
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }

        }

        /**
         * Returns without sending when the content is empty, or when the URL does not start with
         * http. The URL is refreshed from UnionNetApi whenever that gives a non-empty value;
         * otherwise the last stored one is used. The call is synchronous and blocks the handler
         * thread; on an IOException the error is logged and the batch is not retried.
         */
        public void upload(String content, int send) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String netLogUrl = UnionNetApi.getInstance().getLogUrl();
            if (!TextUtils.isEmpty(netLogUrl)) {
                setReportUrl(netLogUrl);
            }
            if (TextUtils.isEmpty(getReportUrl()) || getReportUrl() == null
                    || !getReportUrl().startsWith("http")) {
                return;
            }
            // The client is fetched lazily once per handler and then reused.
            if (httpClient == null) {
                httpClient = HttpClientProvider.getInstance().getClient();
            }
            RequestBody body = RequestBody.create(getMediaType(), content);
            final Request request = new Request.Builder()
                    .url(UploadLogAdapter.getReportUrl())
                    .post(body)
                    .build();
            final Call call = httpClient.newCall(request);
            try {
                Response response = call.execute();
                // Closing the response releases the connection; the body and status are not
                // inspected.
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                Log.e("log", "report Exception", e);
                return;
            }

        }

        @Override
        public void handleMessage(Message msg) {
            // 1002: flush the buffered log lines
            if (msg.what == 1002) {
                String content = "";
                // Copying and clearing under the lock lets write keep appending while the upload
                // runs outside it. The next write after this finds sendScheduled false and
                // schedules another flush.
                synchronized (UploadLogAdapter.getLock()) {
                    if (UploadLogAdapter.pendingBuffer != null) {
                        content = UploadLogAdapter.pendingBuffer.toString();
                    }
                    UploadLogAdapter.sessionTag = "";

                    if (UploadLogAdapter.pendingBuffer != null) {
                        UploadLogAdapter.pendingBuffer.delete(0,
                                UploadLogAdapter.pendingBuffer.length());
                    }
                    UploadLogAdapter.pendingCount = 0;
                    UploadLogAdapter.sendScheduled = false;
                }
                upload(content, 1);
            }

        }
    }

    public static int getMaxFileIndex() {
        return maxFileIndex;
    }

    public static int setMaxFileIndex(int maxFileIndex) {
        UploadLogAdapter.maxFileIndex = maxFileIndex;
        return maxFileIndex;
    }

    public static String setReportUrl(String reportUrl) {
        UploadLogAdapter.reportUrl = reportUrl;
        return reportUrl;
    }

    /**
     * Sets fixed LFILE and LLINE values and the current epoch milliseconds as Timestamp.
     */
    private Map<String, String> addFileInfo(Map<String, String> map, int size) {
        map.put("LFILE", "1");
        map.put("Timestamp", System.currentTimeMillis() + "");
        map.put("LLINE", "1");

        return map;
    }

    public static Object getLock() {
        return lock;
    }

    /**
     * Maps the VIULogger priority constants to their level labels; any other value falls to the
     * default label.
     */
    private String levelName(int priority) {
        switch (priority) {
            case VIULogger.WATER:
                return WATER_LOG;
            case VIULogger.SERVER:
                return SERVER_LOG;
            case VIULogger.VERBOSE:
                return VERBOSE_LOG;
            case VIULogger.DEBUG:
                return DEBUG_LOG;
            case VIULogger.INFO:
                return INFO_LOG;
            case VIULogger.WARN:
                return WARN_LOG;
            case VIULogger.ERROR:
                return ERROR_LOG;
            case VIULogger.ASSERT:
                return ASSERT_LOG;
            default:
                return "";
        }
    }

    /**
     * Example: a, CRLF, b, LF, c becomes a, two spaces, b, one space, c. This keeps each entry on
     * one buffered line, so the newline added in write separates entries.
     */
    private String flattenNewlines(String source) {
        return source.replace("\r\n", "  ").replace("\n", " ");
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    public static MediaType getMediaType() {
        return markdownType;
    }

    @Override
    public void log(int priority, String tag, String message) {
        // Priorities above 7 print as 5, matching VIULogger.water.
        if (LogFlags.logEnabled) {
            Log.println(priority > 7 ? 5 : priority, tag, message);
        }
    }

    public static StringBuilder pendingBuffer = new StringBuilder();
    private static final String WATER_LOG = "";
    private static final String SERVER_LOG = "";
    private static final String VERBOSE_LOG = "";
    private static final String DEBUG_LOG = "";
    private static final String INFO_LOG = "";
    private static final String WARN_LOG = "";
    private static final String ERROR_LOG = "";
    private static final String ASSERT_LOG = "";

    @Override
    public void write(int priority, int level, String message,
                      Map<String, String> params) {

        // Second level gate after VIULogger.water. It also checks direct calls, such as from
        // waterOnTerminate, against the current mLogLevel.
        if (priority < VIULogger.mLogLevel) {
            return; // log未达到日志级别 not continue
        }
        StringBuilder msg = new StringBuilder();
        msg.append("(" + sequence + ")");
        msg.append(message);

        if (params != null) {
            // ShowFlag is removed from the caller's map itself, so it never reaches the formatted
            // line.
            params.remove("ShowFlag");
        }

        boolean bShouldUpload = true;

        if (priority < VIULogger.mLogLevel) {
            bShouldUpload = false;
        }
        if (!bShouldUpload) {
            // do nothing.
        } else if (params != null) {
            sequence++;
            try {
                String threadName = Thread.currentThread().getName();
                // A Time set by VIULogger.water is kept. Only maps without one get a URL-encoded
                // timestamp built from the shared lastDate and dateFormat.
                if (!params.containsKey("Time")) {
                    lastDate.setTime(System.currentTimeMillis());
                    params
                            .put("Time", URLEncoder.encode(dateFormat.format(lastDate),"UTF-8"));
                }
                params.put("Level", levelName(priority));
                params.put("Thread", threadName);
                params.put("Code", String.valueOf(level));
                params.put("Content", flattenNewlines(msg.toString()));

                params = addFileInfo(params, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The map is formatted after the try, so a failure partway through still buffers
            // whatever fields were already set.
            String content = LogUtils.formatParams(params);
            synchronized (lock) {
                // At most 31 lines are kept per flush: once pendingCount reaches 31, new entries
                // return here until the next flush resets the count.
                if (pendingCount > 30) {
                    return;
                }
                pendingBuffer.append(content + "\n");
                pendingCount++;
                // A flush is scheduled for the first line after a reset, or whenever none is
                // pending. sendScheduled stores whether the post succeeded, so a failed post lets
                // the next write try again.
                if (pendingCount == 1 || !sendScheduled) {
                    Message message1 = handler
                            .obtainMessage(1002);
                    sendScheduled = handler.sendMessageDelayed(message1,
                            50L);

                }
            }
        }

    }
}
