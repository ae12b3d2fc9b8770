/*
 * Routes cloud task events by type to task objects that are reused across events: type 2 goes to
 * an image download task and type 3 to an image upload task. Each task is created once per
 * listener, so its fields persist between events. onTaskReceive drops events when the activity is
 * gone or when the same type repeats within 800 ms. Otherwise it binds the activity to the task
 * and then calls onWork.
 */
package com.draletro.ui.listener;

import android.app.Activity;
import android.os.Bundle;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.ui.media.MediaUtils;
import com.draletro.ui.task.ImageDownloadTask;
import com.draletro.ui.task.ImageUploadTask;
import com.draletro.ui.interfaces.ICloudTask;

import java.util.HashMap;

public class CloudTaskListener implements OnCloudTaskListener {

    public final Activity activity;
    public final HashMap<Integer, ICloudTask> tasks = new HashMap<>();
    public int lastTaskType;

    public CloudTaskListener(Activity activity) {
        this.activity = activity;
        // task type 2: image download, task type 3: image upload
        tasks.put(2, new ImageDownloadTask());
        tasks.put(3, new ImageUploadTask());
    }

    @Override
    public void onTaskReceive(int taskType, Bundle data) {
        VIULogger.water(android.util.Log.DEBUG, "LightCloudTaskListener", "onTaskReceive: " + taskType);
        if (!MediaUtils.isActivityAlive(activity)) {
            return;
        }
        // lastTaskType starts at 0, so the first event of type 2 or 3 skips the time check. The
        // shared MediaUtils.lastActionTime moves only here, when a repeat passes.
        if (lastTaskType == taskType) {
            boolean valueNoShake = (System.currentTimeMillis() - MediaUtils.lastActionTime) > 800;
            if (valueNoShake) {
                MediaUtils.lastActionTime = System.currentTimeMillis();
            }
            if (!valueNoShake) {
                VIULogger.water(android.util.Log.DEBUG, "LightCloudTaskListener", "Filter within 800ms Shake");
                return;
            }
        }
        lastTaskType = taskType;
        ICloudTask cloudTask = tasks.get(taskType);
        if (cloudTask != null) {
            cloudTask.with(activity);
            cloudTask.onWork(data);
        }
    }
}
