/*
 * Receives restart-game results from the player and ignores both success and failure.
 */
package com.telderex.micro.play;

import com.draletro.play.api.OnRestartGameCallBack;

public class RestartGameCallback implements OnRestartGameCallBack {

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed(String reason) {

    }
}
