/*
 * Runnable that marks the presenter for auto start and initialises the game only while the
 * presenter's context, cast to Activity, is still available.
 */
package com.telderex.micro.gamelaunch;

import android.app.Activity;

import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.tools.ActivityUtils;

public class ShowDialogTask implements Runnable {
    public final GamePresenter launcher;

    public ShowDialogTask(GamePresenter launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        if (ActivityUtils.isActivityAvailable((Activity) launcher.context)) {
            GamePresenter.setAutoStart(launcher, true);
            launcher.initGame();
        }
    }
}
