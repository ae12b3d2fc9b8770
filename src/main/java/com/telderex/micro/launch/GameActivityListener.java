/*
 * Bridges float panel requests to the game. Each download request casts the fragment's presenter
 * to GamePresenter and calls its sdk. onSuspendStart applies the timeout to the session, shows a
 * long toast and stores the value. All of these casts require the fragment's presenter to be a
 * GamePresenter.
 */
package com.telderex.micro.launch;

import android.widget.Toast;

import com.telderex.micro.R;
import com.telderex.sdk.YiKeProperties;

/**
 * The float panel's listener: carries the GameActivity and forwards the panel's download and
 * suspend requests to its presenter.
 */
public class GameActivityListener implements FloatSettingPanel.FloatListener {

    public final GameActivity activity;

    public GameActivityListener(GameActivity activity) {
        this.activity = activity;
    }

    public GameActivity getGameActivity() {
        return activity;
    }

    public void onSettingReqDownload() {
        ((GamePresenter) activity.gameFragment.presenter).sdk.startDownload();
    }

    public void onSettingReqStopDownload() {
        ((GamePresenter) activity.gameFragment.presenter).sdk.pauseDownload();
    }

    /**
     * Applies the suspend timeout in seconds, tells the user and keeps it as "suspendTimeout".
     */
    public void onSuspendStart(int timeout) {
        ((GamePresenter) activity.gameFragment.presenter).applySessionTimeout(timeout);
        String prefix = activity.getString(R.string.suspend_start_toast_text);
        // timeout / 60 is integer division, so 150 seconds shows as 2.
        Toast.makeText(activity, prefix + timeout / 60 + "\u5206\u949f", Toast.LENGTH_LONG).show();
        YiKeProperties.putInt("suspendTimeout", timeout);
    }
}
