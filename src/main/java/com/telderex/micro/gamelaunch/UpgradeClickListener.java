/*
 * Upgrade dialog button handler that passes upgradeUrl and the fragment's activity to
 * VersionUpgradeManager.toUpgradeAPK. Unlike the exit handlers, it does not call exitGame.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.upgrade.VersionUpgradeManager;

/**
 * Upgrade dialog button listener.
 *
 */

public class UpgradeClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;
    public final String upgradeUrl;

    public UpgradeClickListener(GameFragment fragment, String upgradeUrl) {
        this.fragment = fragment;
        this.upgradeUrl = upgradeUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        VersionUpgradeManager.toUpgradeAPK(this.fragment.getActivity(), upgradeUrl);
    }
}
