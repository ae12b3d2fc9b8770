/*
 * Calls are expected in the order with, onApply, forwarding calls, then release. with stores the
 * activity and publishes it to MediaUtils' static fields, and onApply creates the
 * CloudTaskListener and registers it on the ILightPlay. onActivityResult and sendFileData offer
 * the event to each task in turn until one claims it. Before onApply, or after release, every
 * forwarding call is ignored because taskListener is null.
 */
package com.draletro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.draletro.component.api.ILightPlayInject;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.interfaces.ICloudTask;
import com.draletro.ui.listener.CloudTaskListener;
import com.draletro.ui.media.MediaUtils;

/**
 * The cloud file tasks' part of the SDK, loaded by InjectManager: registers the CloudTaskListener
 * for the activity and hands activity results and host file data to its tasks.
 */
public class LightUi implements ILightPlayInject {
    private Activity activity;
    private CloudTaskListener taskListener;

    @Override
    public void with(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            // MediaUtils holds static shared state, so the most recent call to with decides the
            // context every cloud task sees.
            MediaUtils.context = activity;
            MediaUtils.appContext = activity.getApplicationContext();
        }
    }

    @Override
    public void onApply(ILightPlay lightPlay) {
        if (activity == null || lightPlay == null) {
            return;
        }
        taskListener = new CloudTaskListener(activity);
        lightPlay.setOnCloudTaskListener(taskListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (taskListener == null) {
            return;
        }
        // Tasks come in the map's iteration order; the first task that returns true consumes the
        // result and later tasks never see it.
        for (ICloudTask task : taskListener.tasks.values()) {
            if (task.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void sendFileData(ActionType type, Object value) {
        if (taskListener == null) {
            return;
        }
        for (ICloudTask task : taskListener.tasks.values()) {
            if (task.sendFileData(type, value)) {
                return;
            }
        }
    }

    @Override
    public void setResource(Resources resources, String packageName) {
        MediaUtils.resources = resources;
        MediaUtils.packageName = packageName;
    }

    @Override
    public void release() {
        if (taskListener != null) {
            // A released part takes no more tasks: the next one loaded registers its own listener.
            APPListenerHelper.getInstance().removeOnCloudTaskListener(taskListener);
        }
        taskListener = null;
        activity = null;
        // Only the activity context is cleared; appContext, resources and packageName stay set, so
        // MediaUtils lookups can still fall back to them.
        MediaUtils.context = null;
    }
}
