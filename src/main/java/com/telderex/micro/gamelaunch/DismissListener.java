/*
 * Dialog dismiss handler that exits the game only when finishOnDismiss was set at construction;
 * otherwise closing the dialog has no effect here.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/**
 * DismissListener
 *
 */

public class DismissListener implements DialogInterface.OnDismissListener {
    public final GameFragment fragment;
    /**
     * Fixed per instance, so one dialog's behaviour on dismiss cannot change later.
     */
    public final boolean finishOnDismiss;

    public DismissListener(GameFragment fragment, boolean finishOnDismiss) {
        this.fragment = fragment;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (finishOnDismiss) {
            this.fragment.exitGame();
        }
    }
}
