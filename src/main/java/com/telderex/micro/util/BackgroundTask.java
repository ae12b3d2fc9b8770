/*
 * Runs loadData on a network-pool thread, then hands its result to onResult on the main thread; if
 * loadData throws, onResult is never called.
 */
package com.telderex.micro.util;

/**
 * @FileName: com.telderex.micro.util.BackgroundTask
 * @Description: 异步加载数据线程的封装
 */

public abstract class BackgroundTask<T> {
    /**
     * 实现获取资源的耗时方法
     */
    public abstract T loadData();

    /**
     * 获取资源后，返回UI线程
     */
    public abstract void onResult(T t);

    public void execute() {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 获取资源
                final T data = loadData();
                // Pool threads are never the main thread, so this always posts to the main looper.
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        onResult(data);
                    }
                });
            }
        });
    }


}
