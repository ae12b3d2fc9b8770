/*
 * Dialog button handler that exits the game and then passes 100 to AppContextHolder.restartApp.
 * The button index is ignored.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.launch.GameFragment;

/**
 * Continue dialog button listener.
 *
 */

public class ContinueClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public ContinueClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, final int whichButton) {
        // The game is exited before the restart is requested.
        this.fragment.exitGame();
        AppContextHolder.restartApp(100);
    }
}
