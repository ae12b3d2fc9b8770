/*
 * Dialog button handler that hands the download to the background, records a "touch_back_download"
 * event and exits the game.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.launch.GameFragment;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKe;

/**
 * 后台下载点击事件
 *
 */

public class DownloadBackClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public DownloadBackClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The presenter must be a GamePresenter or this cast throws. When its sdk is null, only
        // the event and the exit happen.
        final GamePresenter controller = (GamePresenter) fragment.presenter;
        final YiKe yike = controller.sdk;
        if (null != yike) {
            yike.downloadInBackground();
        }
        EventTrack.event("touch_back_download");
        fragment.exitGame();
    }
}
