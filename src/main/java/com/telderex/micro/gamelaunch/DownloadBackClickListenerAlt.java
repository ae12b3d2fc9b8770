/*
 * Dialog button handler that moves the download to the background, records "touch_back_download"
 * and then exits the game.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.launch.GameFragment;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKe;

/**
 * 后台下载点击事件
 */

public class DownloadBackClickListenerAlt implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public DownloadBackClickListenerAlt(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A presenter of any other type makes this cast throw ClassCastException. A null sdk skips
        // only the background download.
        final GamePresenter controller = (GamePresenter) fragment.presenter;
        final YiKe yike = controller.sdk;
        if (null != yike) {
            yike.downloadInBackground();
        }
        EventTrack.event("touch_back_download");
        fragment.exitGame();
    }
}
