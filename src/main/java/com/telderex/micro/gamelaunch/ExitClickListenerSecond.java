/*
 * Dialog button handler that calls AnalyticsParams.reportExit first and then the fragment's
 * exitGame. The button index plays no part.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.micro.launch.GameFragment;

/**
 * Exit dialog button listener.
 *
 */

public class ExitClickListenerSecond implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public ExitClickListenerSecond(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AnalyticsParams.reportExit();
        this.fragment.exitGame();
    }
}
