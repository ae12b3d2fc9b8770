/*
 * Stores the loaded config as the activity's launchType, then shows the switch loading view. The
 * assignment must come first so the view sees the new value.
 */
package com.telderex.micro.launch;

/**
 * Apply configuration to UI Controller
 */
public class ConfigApplyRunnable implements Runnable {

    public final ConfigLoadCallback task;

    public ConfigApplyRunnable(ConfigLoadCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.activity.launchType = task.config;
        GameActivity.showSwitchLoading(task.owner.activity);
    }
}
