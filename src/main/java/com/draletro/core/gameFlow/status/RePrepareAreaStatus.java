package com.draletro.core.gameFlow.status;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.network.NetworkManager;

/**
 * Goes back to the area application: the signalling connection of the old area is paused (its
 * auto-connect, heartbeat and reconnect were switched off on entering this status), then the flow
 * applies for an area again.
 */
public class RePrepareAreaStatus extends BaseGameStatus {

    @Override
    public void onUpdate(long elapsedMills) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        VIULogger.water(9, getTag(), "re-prepare area");
        NetworkManager.getInstance().pause();
        switchTo(GameStatus.prepareArea);
    }

    @Override
    public void onStop() {

    }
}
