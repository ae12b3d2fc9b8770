/*
 * Dialog button handler that does nothing on click. The fragment argument is accepted and ignored.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/**
 * NoOp dialog button listener.
 *
 */
public class EmptyClickListener implements DialogInterface.OnClickListener {
    public EmptyClickListener(GameFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
