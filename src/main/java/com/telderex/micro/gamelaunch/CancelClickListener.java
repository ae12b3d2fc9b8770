/*
 * Dialog button handler that closes the game through the fragment's exitGame, whichever button was
 * pressed.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/**
 * Cancel dialog button listener.
 *
 */

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public CancelClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.fragment.exitGame();
    }
}
