/*
 * Install dialog button handler with two paths. When GConfig.isSupportOneInstall() is true, it
 * exits the game and requests an app restart through AppContextHolder. Otherwise it starts
 * installing url from the fragment's activity through GameFragment.startInstall.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.launch.GameFragment;

/**
 * 安装点击事件
 *
 */

public class OneInstallClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;
    public final String url;

    public OneInstallClickListener(GameFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (GConfig.isSupportOneInstall()) {
            this.fragment.exitGame();
            AppContextHolder.restartApp(100);
        } else {
            GameFragment.startInstall(this.fragment.getActivity(), url);
        }
    }
}
