/*
 * Moves the flow into resource allocation: on start it stops the player's network, starts the ACC
 * network service and requests a switch to allocResource with a flag parameter, while the other
 * lifecycle hooks do nothing.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.player.PlayerManager;

import java.util.LinkedHashMap;

public class AllocResourceStatus extends BaseGameStatus {

    @Override
    public void onUpdate(long elapsedMills) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        PlayerManager.getInstance().stopNetwork();
        allocateResource();
    }

    @Override
    public void onStop() {

    }

    /**
     * The IS_RALLOCETYPE flag goes into the params map passed with the switch request, and the ACC
     * service is started before that request is made.
     */
    public void allocateResource() {
        NetworkManager.getInstance().start(NetworkConfig.ServiceType.ACC);
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("IS_RALLOCETYPE", true);
        requestSwitch(GameStatus.allocResource, params);
    }
}
