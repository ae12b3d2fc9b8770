package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.util.Logger;
import com.telderex.micro.tools.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry that hands codec results to every registered listener.
 */
public class CodecResultManager {

    private static volatile CodecResultManager instance;
    private final List<ResultListener> listeners = new ArrayList<>();

    private CodecResultManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static CodecResultManager getInstance() {
        if (instance == null) {
            synchronized (CodecResultManager.class) {
                if (instance == null) {
                    instance = new CodecResultManager();
                }
            }
        }
        return instance;
    }

    /**
     * 结果监听器
     */
    public interface ResultListener {
        void onResult(CodecEstimateResult result);
    }

    public void dispatchResult(final CodecEstimateResult result) {
        Logger.log("ProgressManager", "setResult: " + result);
        // On the main thread delivery runs at once, and a listener may remove itself (destroy in
        // its callback), so the loop walks a copy taken under the lock.
        synchronized (listeners) {
            for (final ResultListener listener : new ArrayList<>(listeners)) {
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A listener removed during the dispatch may still receive this result.
                        listener.onResult(result);
                    }
                });
            }
        }
    }

    /**
     * 添加监听器
     */
    public void addListener(ResultListener listener) {
        synchronized (listeners) {
            // No duplicate check: adding the same listener twice delivers each result twice.
            listeners.add(listener);
        }
    }

    /**
     * 移除监听器
     */
    public void removeListener(ResultListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
