/*
 * Lazily builds and shares three process-wide executors: a bounded pool for disk work, a hand-off
 * pool for network work, and a main-thread executor. Each getter is synchronized and creates its
 * executor on the first call only. The pools are guarded by an AtomicBoolean and the main executor
 * by a null check. Pool sizes come from the CPU count, read once in the static block.
 */
package com.telderex.micro.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @FileName: com.telderex.micro.util.AppExecutors2.java
 * @Description: 线程通用工具类
 */
public class AppExecutors2 {

    public static Executor diskExecutor;
    public static AtomicBoolean diskInitialized = new AtomicBoolean(false);
    public static Executor networkExecutor = null;
    public static AtomicBoolean networkInitialized = new AtomicBoolean(false);
    public static MainThreadExecutor mainThreadExecutor;

    public static final int CORE_POOL_SIZE;
    public static final int MAXIMUM_POOL_SIZE;


    static {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // With 4 CPUs this is 9; with 1 CPU, 3.
        MAXIMUM_POOL_SIZE = cpuCount * 2 + 1;
        // With 1 CPU this gives 2, with 4 CPUs 3, and with 8 or more 4.
        CORE_POOL_SIZE = Math.max(2, Math.min(cpuCount - 1, 4));// 核心线程数在2到4之间
    }

    /**
     * 磁盘线程池
     */
    public static synchronized Executor getDiskExecutor() {
        if (diskInitialized.compareAndSet(false, true)) {
            // Tasks first fill the core threads, then the 64-slot queue, then extra threads up to
            // MAXIMUM_POOL_SIZE; beyond that, execute throws RejectedExecutionException. With 4
            // CPUs, 3 running plus 64 queued plus 6 extra threads allow 73 tasks in flight.
            diskExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    15,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(64),
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "Disk IO #" + threadCount.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) diskExecutor).allowCoreThreadTimeOut(true);
        }
        // The flag is set before construction, so if the first call threw, later calls skip
        // building and return null.
        if (diskExecutor != null) {
            YikeLog.debug("AppExecutors", diskExecutor.toString());
        }
        return diskExecutor;
    }

    /**
     * 主线程
     */
    public static synchronized MainThreadExecutor getMainThreadExecutor() {
        if (mainThreadExecutor == null) {
            mainThreadExecutor = new MainThreadExecutor();
        }
        return mainThreadExecutor;
    }

    /**
     * 网络线程池
     */
    public static synchronized Executor getNetworkExecutor() {
        if (networkInitialized.compareAndSet(false, true)) {
            // SynchronousQueue holds no tasks, so each submission that finds no idle thread starts
            // a new one; with no practical thread cap, nothing is rejected.
            networkExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,//核心线程数
                    Integer.MAX_VALUE,//最大线程数
                    15,//空闲线程的生命时间
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "NetWork IO #" + threadCount.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) networkExecutor).allowCoreThreadTimeOut(true);
        }
        if (networkExecutor != null) {
            YikeLog.debug("AppExecutors", networkExecutor.toString());
        }
        return networkExecutor;
    }

    /**
     * 主线程handler
     */
    public static class MainThreadExecutor implements Executor {
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        public void executeDelayed(Runnable command, int delay) {
            // Zero goes through execute, so the command runs inline when already on the main
            // thread; other delays are milliseconds passed to postDelayed.
            if (delay == 0) {
                execute(command);
            } else {
                mainHandler.postDelayed(command, delay);
            }
        }

        @Override
        public void execute(Runnable command) {
            // On the main thread the command runs before execute returns; from any other thread it
            // is queued on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                mainHandler.post(command);
            }
        }
    }

}
