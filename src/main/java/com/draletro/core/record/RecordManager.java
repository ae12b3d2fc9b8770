/*
 * Tracks whether the microphone should be active from two inputs: the stream's request (wanted)
 * and the permission state (enabled). recording is true only while both hold. startRecord sets the
 * request, then enables at once if RECORD_AUDIO is already granted; otherwise it hands off a
 * permission request. setEnabled is where the permission outcome comes in, and every method locks
 * the single shared instance.
 */
package com.draletro.core.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.LightPermissionManager;

/**
 * Stand-in for the microphone uplink: it follows the stream's mic on/off requests and the
 * RECORD_AUDIO permission, but captures no audio (no microphone device is driven in this build).
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int REQUEST_CODE = 21000004;
    private static final RecordManager instance = new RecordManager();

    private boolean wanted;
    private boolean enabled;
    private boolean recording;

    public static RecordManager getInstance() {
        return instance;
    }

    /** The stream asks for the microphone; without the permission it is requested first. */
    public synchronized void startRecord(boolean force) {
        wanted = true;
        Context context = DataCenter.getInstance().getAuthSession().context;
        // The check uses the session's context; when that context is null, the code falls through
        // to a permission request instead of enabling.
        if (context != null && context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            setEnabled(true);
            return;
        }
        VIULogger.water(9, TAG, "request record permission, force:" + force);
        LightPermissionManager.requestOrDispatchPermission(
                new RecordPermissionRequest(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE));
    }

    /** The permission is granted (or withdrawn); recording runs while it is wanted and enabled. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // recording is recomputed on each call, so calling setEnabled(true) before startRecord
        // leaves it false. startRecord with the permission granted then calls setEnabled(true) and
        // sets it.
        recording = wanted && enabled;
        VIULogger.water(9, TAG, "setEnabled:" + enabled + ", recording:" + recording);
    }

    public synchronized void stopRecord() {
        // stopRecord leaves enabled untouched; only stop clears it. A later startRecord rechecks
        // the permission either way.
        wanted = false;
        recording = false;
    }

    /** Stops and forgets the permission state (session end). */
    public synchronized void stop() {
        stopRecord();
        enabled = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }
}
