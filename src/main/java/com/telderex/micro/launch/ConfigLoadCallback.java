/*
 * Handles a frame capture result in two queued hops. First, the frame (possibly null) goes with
 * the uuid and the current time to a SnapshotWriter on the disk executor. Second, a
 * ConfigApplyRunnable built on this callback is posted to the main thread. onResult itself does no
 * disk or UI work; the snapshot is written to the owner activity's userDataStore.
 */
package com.telderex.micro.launch;

import android.graphics.Bitmap;

import com.telderex.micro.subaccount.SnapshotWriter;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.sdk.TaskCallback;

/**
 * Frame capture callback of a sub-account start or switch (event type 1 or 2): the frame is kept
 * as the account's snapshot, then the activity switches to the loading screen.
 */
public class ConfigLoadCallback implements TaskCallback {

    public final GameActivityListener owner;
    public final int config;
    public final String uuid;

    public ConfigLoadCallback(GameActivityListener owner, int config, String uuid) {
        this.owner = owner;
        this.config = config;
        this.uuid = uuid;
    }

    @Override
    public void onResult(int code, Object data) {
        // captureFrame delivers a Bitmap or null as data, whatever the code is.
        Bitmap bitmap = (Bitmap) data;
        long currentTimeMillis = System.currentTimeMillis();
        AppExecutors.diskIO().execute(new SnapshotWriter(owner.activity.userDataStore, bitmap, uuid, 10800, currentTimeMillis));
        AppExecutors.mainThread().execute(new ConfigApplyRunnable(this));
    }
}
