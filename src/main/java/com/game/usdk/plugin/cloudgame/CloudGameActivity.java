/*
 * Hosts the cloud game screen: on creation it registers itself with the manager as the game
 * activity, and destroying it ends the whole process through System.exit.
 */
package com.game.usdk.plugin.cloudgame;

import android.os.Bundle;

import com.telderex.micro.launch.GameActivity;

public class CloudGameActivity extends GameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MicroCloudGameManager.getInstance().setGameActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }
}
