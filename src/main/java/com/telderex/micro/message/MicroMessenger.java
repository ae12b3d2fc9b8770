/*
 * Singleton relay between the YiKe SDK messenger and the app's message listeners. init() gets the
 * SDK messenger from YiKeManager and registers the private mOnMessageListener with it. Each
 * incoming message goes first to the primary listener and then to a snapshot of the registered
 * listeners. release() clears the listeners and releases the SDK messenger once, and sendMessage()
 * forwards only while not released. init() must run before sendMessage(), because sendMessage()
 * uses mYiKeMessenger without a null check.
 */
package com.telderex.micro.message;

import android.content.Context;

import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 扩展消息转发器
 * 使用示例：
 * MicroMessenger.getInstance().addMessageListener(listener);
 * ........................................................
 * MicroMessenger.getInstance().removeMessageListener(listener);
 */
public class MicroMessenger {
    private static final String TAG = "MicroMessenger";
    /**
     * Double-checked locking: volatile makes a fully constructed instance visible to threads that
     * skip the synchronized block.
     */
    private volatile static MicroMessenger sInstance;
    private YiKeMessenger mYiKeMessenger;

    private final List<OnMessageListener> mListeners = new ArrayList<>();
    private Context appContext;
    /**
     * Set by release() and cleared by init(), so the messenger can be initialised again after a
     * release.
     */
    private AtomicBoolean mIsReleasing = new AtomicBoolean(false);
    private OnMessageListener mPrimaryMessageListener;

    private MicroMessenger(){

    }

    public static MicroMessenger getInstance() {
        if (sInstance == null) {
            synchronized (MicroMessenger.class) {
                if (sInstance == null) {
                    sInstance = new MicroMessenger();
                }
            }
        }
        return sInstance;
    }

    /**
     * Appends in order and never clears dest, so callers pass a fresh list.
     */
    public static <T> void copy(List<? super T> dest, List<? extends T>src) {
        for (int i = 0; i < src.size(); i++)
            dest.add(src.get(i));
    }

    private OnMessageListener mOnMessageListener = new OnMessageListener() {
        @Override
        public void onMessage(String mid, String payload) {
            LogUtil.d(TAG, "onMessage: mid=" + mid + ", payload=" + payload);
            // The listeners are copied under the lock and called outside it, so a callback can add
            // or remove listeners without a ConcurrentModificationException and without holding
            // the lock.
            ArrayList<OnMessageListener> copyList = new ArrayList<>();
            synchronized (mListeners) {
                copy(copyList, mListeners);
            }
            // The field is read once into a local, so a concurrent setPrimaryMessageListener(null)
            // between the check and the call cannot cause a null dereference.
            OnMessageListener primary = mPrimaryMessageListener;
            if (primary != null) {
                primary.onMessage(mid, payload);
            }
            for (OnMessageListener listener : copyList) {
                listener.onMessage(mid, payload);
            }
        }
    };

    public void init(Context context) {
        appContext = context.getApplicationContext();
        mYiKeMessenger = YiKeManager.getYiKeMessenger();
        mYiKeMessenger.init(appContext, mOnMessageListener);
        mIsReleasing.set(false);
    }

    public void release() {
        // Only the first call after init() wins the compare-and-set; repeated release() calls do
        // nothing until init() resets the flag.
        if (mIsReleasing.compareAndSet(false, true)) {
            synchronized (mListeners) {
                mListeners.clear();
            }
            if (mYiKeMessenger != null) {
                mYiKeMessenger.release();
            }
        }
    }

    public void sendMessage(String message, SendListener sendListener) {
        // After release() the message is dropped and sendListener is never invoked.
        if (!mIsReleasing.get()) {
            mYiKeMessenger.sendMessage(message, sendListener);
        }
    }

    /**
     * Duplicates are not filtered: a listener added twice gets each message twice, and
     * removeMessageListener drops one occurrence per call.
     */
    public void addMessageListener(OnMessageListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(OnMessageListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void setPrimaryMessageListener(OnMessageListener listener) {
        mPrimaryMessageListener = listener;
    }
}
