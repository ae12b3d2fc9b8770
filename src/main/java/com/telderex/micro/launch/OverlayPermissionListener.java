/*
 * A dialog click handler that sends the user to the overlay permission screen for the activity. It
 * is used as the confirm button of the small-window alert.
 */
package com.telderex.micro.launch;

import android.content.DialogInterface;

import com.telderex.micro.tools.SystemUtils;

public class OverlayPermissionListener implements DialogInterface.OnClickListener {
    public final GameActivityListener activityListener;

    public OverlayPermissionListener(GameActivityListener listener) {
        this.activityListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SystemUtils.toOverlayPermission(activityListener.activity, 1);
    }
}
