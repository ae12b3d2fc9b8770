/*
 * Lazily created singleton that owns one DownloadDao. getInstance also creates the shared
 * StorageManager when nothing has created it yet, and builds the DAO from that manager's dbHelper.
 */
package com.telderex.database;

import android.content.Context;

import com.telderex.storage.StorageManager;

/**
 * The SDK database (yike.db) of the shared {@link StorageManager}.
 */
public class YiKeDatabase {
    private static volatile YiKeDatabase sInstance;

    private final DownloadDao downloadDao;

    private YiKeDatabase(StorageManager storage) {
        downloadDao = new DownloadDao(storage.dbHelper);
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the same
     * object whatever context they pass.
     */
    public static YiKeDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (YiKeDatabase.class) {
                if (sInstance == null) {
                    // Created here only when no StorageManager exists yet; the inner lock on
                    // StorageManager.class keeps two creators that use that lock from both
                    // building one.
                    if (StorageManager.instance == null) {
                        synchronized (StorageManager.class) {
                            if (StorageManager.instance == null) {
                                StorageManager.instance = new StorageManager(context.getApplicationContext());
                            }
                        }
                    }
                    sInstance = new YiKeDatabase(StorageManager.instance);
                }
            }
        }
        return sInstance;
    }

    public DownloadDao downloadDao() {
        return downloadDao;
    }
}
