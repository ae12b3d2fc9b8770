/*
 * Receives the player's force-quit notice and only writes its code and message to the debug log.
 */
package com.telderex.micro.play;

import com.draletro.play.api.OnForceQuitListener;
import com.telderex.micro.util.YikeLog;

public class ForceQuitListener implements OnForceQuitListener {

    @Override
    public void onForceQuit(int code, String msg) {
        YikeLog.debug("", "onForceQuit code: " + code + " message: " + msg);

    }
}
