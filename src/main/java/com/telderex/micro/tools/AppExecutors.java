/*
 * Lazily created, process-wide executors: a bounded pool for disk work, an unbounded pool for
 * network work and a main-thread executor backed by a Handler. Each getter is static synchronized
 * and builds its executor on the first call, so all callers share one instance. executeTask,
 * DiskLoader and NetworkLoader all follow one path: run the work on a pool thread, then hand the
 * result to mainThread() for delivery on the UI thread.
 */
package com.telderex.micro.tools;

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
 * 线程池，可在任何线程执行异步任务
 */
public class AppExecutors {
    private static final String TAG = "AppExecutors";
    private static AtomicBoolean mDiskIOInitialized = new AtomicBoolean(false);
    private static Executor mDiskIO;
    private static Executor mNetworkIO = null;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int MAX_THREAD_COUNT = CPU_COUNT * 2 + 1;
    /**
     * CPU count minus one, clamped to 2..4: 8 CPUs give min(7, 4) = 4, and 2 CPUs give max(2, 1) =
     * 2. The disk pool's maximum is 2 * CPU + 1, which is 17 threads on 8 CPUs.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * Idle seconds before a thread exits. This covers core threads too, because both pools enable
     * allowCoreThreadTimeOut.
     */
    private static final int KEEP_ALIVE_SECONDS = 15;
    private static AtomicBoolean mNetworkIOInitialized = new AtomicBoolean(false);
    private static MainThreadExecutor mMainThread;

    /**
     * ThreadPoolExecutor starts threads past the core size only once the 64-slot queue is full. On
     * 8 CPUs the first 4 tasks get threads, the next 64 wait, and only then can up to 13 more
     * threads start. A task that arrives with 17 busy threads and a full queue is rejected with
     * RejectedExecutionException.
     */
    public static synchronized Executor diskIO() {
        // compareAndSet makes only one thread build the pool. Another thread calling at the same
        // moment waits on the class lock until mDiskIO is set.
        if (mDiskIOInitialized.compareAndSet(false, true)) {
            //io密集型任务,查询硬盘,数据库等
            mDiskIO = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    // Maximum number of Java threads in thread pool.
                    MAX_THREAD_COUNT,
                    KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS,
                    // Maximum queued runnables allowed.
                    new LinkedBlockingQueue<Runnable>(64),
                    // Set the Thread Factory
                    new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "Disk IO #" +
                                    mCount.getAndIncrement());
                        }
                    });
            ((ThreadPoolExecutor)mDiskIO).allowCoreThreadTimeOut(true);
        }
        // mDiskIO.toString() runs on every call, even with logging off, because LogUtil.d checks
        // its flag only after its argument has been built.
        if (mDiskIO != null) {
            LogUtil.d(TAG, mDiskIO.toString());
        }
        return mDiskIO;
    }

    /**
     * Runs t.doInBackground on the network pool, then passes its result to t.onPostExecute on the
     * main thread; a null task is ignored. If doInBackground throws, the exception ends that run
     * on the pool thread and onPostExecute is never called.
     */
    public static <P, R> void executeTask(Task<P, R> t, P param) {
        if (t != null) {
            Runnable r = new Runnable() {
                public void run() {
                    final R result = t.doInBackground(param);

                    Runnable postR = new Runnable() {
                        public void run() {
                            t.onPostExecute(result);
                        }
                    };

                    mainThread().execute(postR);
                }
            };
            networkIO().execute(r);
        }
    }

    public static synchronized MainThreadExecutor mainThread() {
        if (mMainThread == null) {
            mMainThread = new MainThreadExecutor();
        }
        return mMainThread;
    }

    /**
     * SynchronousQueue holds no tasks, so each submission either goes to an idle thread or starts
     * a new one. A burst of 50 blocking requests therefore means 50 threads, which exit after 15
     * idle seconds.
     */
    public static synchronized Executor networkIO() {
        if (mNetworkIOInitialized.compareAndSet(false, true)) {
            //网络密集型任务,网络请求等
            mNetworkIO = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    // Maximum number of Java threads in thread pool.
                    Integer.MAX_VALUE,
                    KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    // Set the Thread Factory
                    new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "NetWork IO #"
                                    + mCount.getAndIncrement());
                        }
                    });
            ((ThreadPoolExecutor)mNetworkIO).allowCoreThreadTimeOut(true);
        }
        if (mNetworkIO != null) {
            LogUtil.d(TAG, mNetworkIO.toString());
        }
        return mNetworkIO;
    }

    public static class MainThreadExecutor implements Executor {

        private Handler mainThreadHandler;

        public MainThreadExecutor() {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable command) {
            // On the main thread the command runs at once, before execute returns. From any other
            // thread it is queued and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                mainThreadHandler.post(command);
            }
        }

        /**
         * delay is in milliseconds and goes to postDelayed. A delay of 0 takes the inline-or-post
         * path above instead, so the command may run synchronously.
         */
        public void execute(Runnable command, int delay) {
            if (delay == 0) {
                execute(command);
            } else {
                mainThreadHandler.postDelayed(command, delay);
            }
        }
    }

    /**
     * Callback pair used by executeTask: doInBackground runs on a network pool thread, and
     * onPostExecute receives its return value on the main thread.
     */
    public static abstract class  Task<P, R> {
        public abstract R doInBackground(P p);
        public abstract void onPostExecute(R r);
    }
}
