/*
 * Chooses the next game status from a PhaseEvent: it subscribes on create, unsubscribes on stop,
 * and each handled phase ends in switchTo. PREPARE goes to allocResource when the hash whitelist
 * matches, after filling version, description and area from defaults, and to prepareArea
 * otherwise. STARTPLAY goes to startGsmAndLs, and STARTDIRECTCONNECT goes to directScanCode.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.PhaseEvent;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.compatible.HashWhitelist;

import org.greenrobot.eventbus.Subscribe;

public class PrepareStatus extends BaseGameStatus {
    @Override
    public void onUpdate(long elapsedMills) {

    }

    @Override
    public void onCreate() {
        EventBusManager.getInstance().register(PhaseEvent.class, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(PhaseEvent.class, this);
    }

    @Subscribe
    public void onEvent(PhaseEvent phaseEvent) {
        GameStatus status = null;
        PhaseEvent.Phase phase = phaseEvent.phase;

        if (phase == PhaseEvent.Phase.PREPARE) {
            if(HashWhitelist.getInstance().matchesKnownHash()) {
                DataCenter.getInstance().getCoreData().setVersion(DataCenter.getInstance().getAuthSession().defaultVersion);
                DataCenter.getInstance().getCoreData().setDescription(DataCenter.getInstance().getCoreData().getDefaultDescription());
                DataCenter.getInstance().getAuthSession().setArea(DataCenter.getInstance().getAuthSession().defaultArea);
                status = GameStatus.allocResource;
            } else {
                status = GameStatus.prepareArea;
            }
        } else if (phase == PhaseEvent.Phase.STARTPLAY) {
            // A client id is created only when none exists, so an existing id is kept; a new id is
            // dc_ followed by 12 random characters.
            if(!DataCenter.getInstance().getCoreData().hasClientId())
                DataCenter.getInstance().getCoreData().setClientId("dc_" + CommonUtils.randomString(12));
            status = GameStatus.startGsmAndLs;
        } else if (phase == PhaseEvent.Phase.STARTDIRECTCONNECT) {
            status = GameStatus.directScanCode;
        } else {
            // Any other phase returns here before switchTo, so status is never null when the
            // switch happens.
            return;
        }
        switchTo(status);
    }
}
