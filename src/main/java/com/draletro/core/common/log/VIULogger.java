/*
 * Static facade for client-side logging. The v, d, i, w and e calls set a per-thread tag on one
 * shared Printer and dispatch through its adapters' log path. The water calls print to the Android
 * log when logging is enabled, filter by mLogLevel, and hand a shared params map to the adapters'
 * write path on a shared executor. init must run first: it builds a ChunkedLogger backed by the
 * upload writer, registers it and binds the native log listener. initParams fills the common
 * report fields from DataCenter once per init, and release undoes init.
 */
package com.draletro.core.common.log;

import android.util.Log;

import com.draletro.core.common.LogFlags;
import com.draletro.core.common.log.logger.ChunkedLogger;
import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.core.common.log.logger.LoggerAdapter;
import com.draletro.core.common.log.logger.Printer;
import com.draletro.core.datacenter.DataCenter;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.NetworkUtils;
import com.draletro.play.utils.SharedExecutor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 客户端内部日志上报器
 */
public final class VIULogger {
    /**
     * VERBOSE（2）
     */
    public static final int VERBOSE = 2;
    /**
     * DEBUG（3）
     */
    public static final int DEBUG = 3;
    /**
     * INFO（4）
     */
    public static final int INFO = 4;
    /**
     * WARN（5）
     */
    public static final int WARN = 5;
    /**
     * ERROR（6）
     */
    public static final int ERROR = 6;
    /**
     * ASSERT（7）
     */
    public static final int ASSERT = 7;
    /**
     * SERVER（8）
     */
    public static final int SERVER = 8;
    /**
     * WATER(9)
     */
    public static final int WATER = 9;
    /**
     * 每天的毫秒数
     */
    public static final long MICSECOND_PERDAY_MS = 1000 * 60 * 60 * 24;
    /**
     * CallBack日志标记
     */
    public static final String CB = "";
    /**
     * API日志标记
     */
    public static final String API = "API-> ";
    /**
     * 最大单个日志文件大小
     */
    public static final int MAX_BYTES = 1024 * 1024;
    /**
     * 客户端内部日志打印器
     */
    private static Printer printer = new Printer();
    private static Date date = null;
    /**
     * 初始化标记
     */
    private static boolean isInit = false;
    /**
     * Set once initParams has filled params. init, doRelease and refreshParams clear it so that
     * the next initParams call refills the map.
     */
    private static boolean mbParamsInit = false;
    /**
     * Access-ordered map (true as the third constructor argument) wrapped for synchronized access.
     * It is shared by every water call, so each queued task overwrites Time, Tag and ShowFlag
     * before handing the same map to the adapters.
     */
    private static Map params = Collections
            .synchronizedMap(new LinkedHashMap(12, 0.75F, true));
    /**
     * Minimum priority that reaches the adapters. water returns early below it, and
     * UploadLogAdapter.write checks it again. The default is WARN (5), so VERBOSE, DEBUG and INFO
     * calls are dropped.
     */
    public static int mLogLevel = WARN;
    /**
     * 文件大小
     */
    private static final int MAX_FILE_SIZE = 10 * 1024;
    /**
     * 文件有效期
     */
    private static final int EXPIRE_DAYS = 7;
    private static double totalLogsSize = 0;

    /**
     * 设置日志上报级别
     */
    public static void SetLogLevel(int level) {
        mLogLevel = level;
    }

    public static void addAdapter(LogAdapter adapter) {
        if (printer != null) {
            printer.addAdapter(adapter);
        }
    }

    /**
     * 填充时间
     */
    private static void addTimeValue(Map<String, String> map) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, with January as 0, so month + 1 is passed to the
        // format.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int milliSecond = c.get(Calendar.MILLISECOND);

        map.put("Time", String.format("", year, month + 1, day, hour, minute,
                second, milliSecond, "UTF-8"));
    }

    public static void d(String tag, Object object) {
        // The tag is held per thread and consumed by the next Printer call, so withTag must come
        // right before the log call on the same thread.
        printer.withTag(tag);
        printer.debugObject(object);
    }

    public static void d(String tag, String message) {
        printer.withTag(tag);
        printer.debugObject(message);
    }

    /**
     * Does nothing unless init has run. Otherwise it releases every adapter through the printer,
     * which also empties the adapter set, so init must run again before further logs reach a sink.
     */
    private static void doRelease() {
        if (isInit) {
            isInit = false;
            mbParamsInit = false;
            printer.releaseAll();
            if (mJNILogAdapter != null) {
                mJNILogAdapter.unbindLogListener();
                mJNILogAdapter = null;
            }
        }
    }

    public static void e(String tag, String message) {
        printer.withTag(tag);
        printer.error(message);
    }

    public static void e(String tag, Throwable e, String message) {
        printer.withTag(tag);
        printer.printError(e, message);
    }

    public static void i(String tag, String message) {
        printer.withTag(tag);
        printer.info(message);
    }

    /**
     * Calling init again first releases the previous adapters and native listener. The logger,
     * adapter and listener are created asynchronously on the disk IO executor, so log calls made
     * right after init may find no adapter yet and take Printer's empty-adapter path.
     */
    public static void init(final String tag) {
        if (isInit) {
            doRelease();
        }

        isInit = true;
        mbParamsInit = false;

        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The level set here only reaches ChunkedLogger.decorate, which returns the
                // message unchanged, so filtering in this chain relies on mLogLevel.
                ChunkedLogger logger = ChunkedLogger
                        .builder()
                        .setLogLevel(1)
                        .setFlags(1)
                        .setTag(tag).
                        build();
                printer.addAdapter(new LoggerAdapter(logger));
                mJNILogAdapter = new JniLogAdapter();
                mJNILogAdapter.bindLogListener();
            }
        });
    }

    /**
     * Returns false before init. Otherwise it fills params at most once until mbParamsInit is
     * reset, and returns true. Each fill first clears the map, so Time, Tag and ShowFlag left by
     * water calls are dropped and replaced by user, session, device and game fields read from
     * DataCenter.
     */
    public static boolean initParams() {
        if (!isInit) {
            return false;
        }
        if (mbParamsInit) {
            return true;
        }
        // The flag is set before the fields are read, so if a DataCenter lookup throws, later
        // calls return true without refilling the map.
        mbParamsInit = true;
        if (params == null) {
            params = Collections.synchronizedMap(new LinkedHashMap(12, 0.75F, true));
        }
        params.clear();
        params.put("UID", DataCenter.getInstance().getAuthSession().appUserId);
        params.put("FLOWID", DataCenter.getInstance().getCoreData().getFlowId());
        params.put("", DataCenter.getInstance().getUserState().extraInfo);
        params.put("UMAC", DataCenter.getInstance().getUserState().mac);
        params.put("UAPP", DataCenter.getInstance().getAuthSession().appId);
        params.put("Version", DataCenter.getInstance().getUserState().sdkVersion);
        params.put("NetType", NetworkUtils.getNetworkTypeName(DataCenter.getInstance().getAuthSession().context));
        params.put("Product", com.draletro.core.utils.CommonUtils.getProduct());
        params.put("PModel", com.draletro.core.utils.CommonUtils.getModel());
        params.put("SVersion", "" + com.draletro.core.utils.CommonUtils.getSdkVersion());
        params.put("Display", com.draletro.core.utils.CommonUtils.getDisplay());
        params.put("UGID", String.format("", DataCenter.getInstance().getCoreData().getGameId()));
        return true;
    }

    /**
     * 刷新额外参数
     */
    public static void refreshParams() {
        // Clearing the flag forces initParams to clear and refill the map. Before init this has no
        // effect, because initParams then returns false.
        mbParamsInit = false;
        initParams();
    }

    /**
     * Unbinds the native listener even if init never ran, then releases the adapters through
     * doRelease.
     */
    public static void release() {
        if (mJNILogAdapter != null) {
            mJNILogAdapter.unbindLogListener();
            mJNILogAdapter = null;
        }
        doRelease();
    }

    public static void removeAdapter(LogAdapter adapter) {
        if (printer != null) {
            printer.removeAdapter(adapter);
        }
    }

    /**
     * Builds the throwable's toString line followed by one line per stack frame, with each frame
     * prefixed by CB.
     */
    public static String toPrintText(Throwable e) {
        StringBuilder stackInfo = new StringBuilder();
        stackInfo.append(e.toString());
        stackInfo.append("\n");
        StackTraceElement[] stackTraceElement = e.getStackTrace();
        for (StackTraceElement element : stackTraceElement) {
            stackInfo.append(CB);
            stackInfo.append(element);
            stackInfo.append("\n");
        }
        return stackInfo.toString();
    }

    public static void v(String tag, String message) {
        printer.withTag(tag);
        printer.verbose(message);
    }

    public static void w(String tag, String message) {
        printer.withTag(tag);
        printer.warn(message);
    }

    /**
     * The level argument is passed through to the adapters as the report code. Priorities above 7
     * (SERVER 8, WATER 9) are printed to the Android log as 5 (WARN). The clamped value also
     * becomes currentLevel: with logging enabled, a WATER (9) message is filtered and written as
     * 5, while with logging disabled it keeps 9.
     */
    public static void water(int priority, String tag, int level, final String message) {
        if (LogFlags.logEnabled) {
            // SERVER and WATER are not Android log priorities
            if (priority > 7) {
                priority = 5;
            }
            Log.println(priority, tag, message);
        }
        // Captured before queuing so the Time field reflects the moment of the call, not when the
        // executor runs the task.
        final int currentLevel = priority;
        final long time = System.currentTimeMillis();
        // Example: with mLogLevel at WARN (5), an INFO (4) call returns here after any Android
        // print and queues nothing.
        if (currentLevel < mLogLevel) {
            return;
        }
        // The write runs on the shared executor. params is a single shared map, so the task sets
        // its own Time, Tag and ShowFlag immediately before the adapters read them.
        SharedExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                params.put("Time", sDateFormat.format(new Date(time)));
                params.put("Tag", tag);
                params.put("ShowFlag", LogFlags.logEnabled ? "1" : "0");
                printer.writeToAdapters(currentLevel, level, message, params);
            }
        });
    }

    /**
     * Follows the same path as the four-argument water, with a report code of 0.
     */
    public static void water(int priority, String tag, final String message) {
        if (LogFlags.logEnabled) {
            // SERVER and WATER are not Android log priorities
            if (priority > 7) {
                priority = 5;
            }
            Log.println(priority, tag, message);
        }
        final int currentLevel = priority;
        final long time = System.currentTimeMillis();

        if (currentLevel < mLogLevel) {
            return;
        }
        SharedExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                params.put("Time", sDateFormat.format(new Date(time)));
                params.put("Tag", tag);
                params.put("ShowFlag", LogFlags.logEnabled ? "1" : "0");
                printer.writeToAdapters(currentLevel, 0, message, params);
            }
        });
    }

    /**
     * Synchronous variant for shutdown: it writes on the calling thread instead of queuing, fills
     * params on demand, and stamps Time with addTimeValue rather than sDateFormat. Before init it
     * only prints a debug line when logging is enabled, and nothing reaches the adapters.
     */
    public static synchronized void waterOnTerminate(int priority, String tag,
                                                     final String message) {
        final int currentLevel = priority;
        if (!initParams()) {
            if (LogFlags.logEnabled) {
                Log.d(tag, message);
            }
            return;
        }
        addTimeValue(params);
        params.put("Tag", tag);
        // ShowFlag is forced to 1 here, unlike water, which mirrors LogFlags.logEnabled.
        params.put("ShowFlag", "1");
        printer.writeToAdapters(currentLevel, 0, message, params);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Formats the Time field inside the water tasks, using the default locale.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

    /**
     * Assigned by the init task and cleared by release and doRelease.
     */
    public static JniLogAdapter mJNILogAdapter;

}
