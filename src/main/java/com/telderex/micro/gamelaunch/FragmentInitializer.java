/*
 * Runnable that builds the game screen on an activity. It puts a new GameFragment into the content
 * frame, creates a GamePresenter with a fresh GameDataSource, and attaches that presenter to the
 * activity. It stores both on the activity and replays the saved video level and network-notice
 * setting into the fragment.
 */
package com.telderex.micro.gamelaunch;

import com.telderex.micro.R;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GameDataSource;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.tools.ActivityUtils;

/**
 * 创建游戏启动器
 *
 */
public class FragmentInitializer implements Runnable {
    public final GameActivity activity;

    public FragmentInitializer(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameFragment fragment = new GameFragment();
        ActivityUtils.replaceFragmentFromActivity(activity.getFragmentManager(), fragment, R.id.contentFrame);

        // This is set before the last two calls because they read activity.gameFragment.
        activity.gameFragment = fragment;

        //这里是fragment的controller
        GamePresenter controller = new GamePresenter(fragment, new GameDataSource(), false);
        controller.attach(activity);
        activity.gamePresenter = controller;

        activity.gameFragment.onVideoLevelChanged(activity.settingPrefs.videoLevel);
        activity.gameFragment.onNetStateChanged(!activity.settingPrefs.networkShowEnable);
    }
}
