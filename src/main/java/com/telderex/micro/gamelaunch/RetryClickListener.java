/*
 * Retry dialog button handler that exits the game and then requests an app restart through
 * AppContextHolder, ignoring which button was pressed.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.launch.GameFragment;

/**
 * Retry dialog button listener.
 *
 */

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public RetryClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.fragment.exitGame();
        AppContextHolder.restartApp(100);
    }
}
