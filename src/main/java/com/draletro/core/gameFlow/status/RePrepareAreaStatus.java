/*
 * Flow state whose only work is in onStart: it releases the network manager, copies the cloud game
 * id back into the core data as the game id, then hands control to prepareArea, while its other
 * lifecycle hooks do nothing.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.network.NetworkManager;

/**
 * Goes back to the area application: the signalling connection of the old area is released (its
 * auto-connect, heartbeat and reconnect were switched off on entering this status), so the new
 * area's is made with its own token; the game id the core data reset cleared is set again; then
 * the flow applies for an area again.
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
        NetworkManager.getInstance().release();
        // The cloud game id is read again on every pass, so whatever game id the reset left behind
        // is replaced here.
        DataCenter.getInstance().getCoreData().setGameId(DataCenter.getInstance().getCoreData().getCloudGameId());
        switchTo(GameStatus.prepareArea);
    }

    @Override
    public void onStop() {

    }
}
