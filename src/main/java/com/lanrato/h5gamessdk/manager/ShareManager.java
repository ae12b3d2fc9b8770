/*
 * Lazily created singleton that holds one share callback: the host registers it, and a page's
 * share call reads it later. The callback is null until setShareCallback is called.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;

/**
 * Holds the host's share handler, which a page's sdkShare call is handed to.
 */
public class ShareManager {

    private static ShareManager instance;

    private ShareCallback shareCallback;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads from both creating one.
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public interface ShareCallback {
        void onShare(Context context, String params);
    }
}
