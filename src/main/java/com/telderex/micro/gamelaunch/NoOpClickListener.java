/*
 * Dialog button handler whose click does nothing. The fragment passed to the constructor is
 * ignored.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/**
 * NoOp dialog button listener.
 *
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(GameFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
