/*
 * Holds the mutable state of one countdown: the manager adds tick time to elapsedMillis, compares
 * it with timeoutMillis and decrements repeatCount on each firing.
 */
package com.draletro.core.common.timeout;

public class TimeoutTask {

    //超时回调和超时时间
    public long timeoutMillis; //超时时间
    public long elapsedMillis; //已流逝的时间（毫秒）
    public int repeatCount; //重复次数
    public String key; //用于Manager内部存储、管理task的键
    public TimeoutListener callback; //在每次timeout的时候，需要同时调用的方法
    public boolean paused = false;

    /**
     * Ignores zero and negative values, unlike the constructor, which stores any timeout.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        if (timeoutMillis > 0) {
            this.timeoutMillis = timeoutMillis;
        }
    }

    public TimeoutTask(String key, long timeoutMillis, int repeatCount, TimeoutListener callback) {
        this.key = key;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
        this.repeatCount = repeatCount;
        elapsedMillis = 0L;
    }

    public void resetElapsed() {
        elapsedMillis = 0L;
    }
}
