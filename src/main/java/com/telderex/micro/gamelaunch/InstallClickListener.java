/*
 * Dialog button handler that opens the app referred to by url through
 * GameFragment.launchInstalledApp with the fragment's activity, then exits the game.
 */
package com.telderex.micro.gamelaunch;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/**
 * Install dialog button listener.
 *
 */

public class InstallClickListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;
    public final String url;

    public InstallClickListener(GameFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        GameFragment.launchInstalledApp(fragment.getActivity(), url);
        this.fragment.exitGame();
    }
}
