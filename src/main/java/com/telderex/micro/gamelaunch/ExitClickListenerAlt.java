/*
 * Dialog button handler that reports the exit through AnalyticsParams and then exits the game,
 * whichever button was pressed.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.micro.launch.GameFragment;

/**
 * Exit dialog button listener.
 *
 */

public class ExitClickListenerAlt implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public ExitClickListenerAlt(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AnalyticsParams.reportExit();
        this.fragment.exitGame();
    }
}
