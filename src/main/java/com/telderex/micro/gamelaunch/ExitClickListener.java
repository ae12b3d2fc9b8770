/*
 * Dialog button handler that reports the exit through AnalyticsParams before calling exitGame, so
 * the report is made before the game closes.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.micro.launch.GameFragment;

/**
 * Exit dialog button listener.
 *
 */

public class ExitClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public ExitClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AnalyticsParams.reportExit();
        this.fragment.exitGame();
    }
}
