/*
 * Waits for the start-play phase. It listens for phase events from onCreate until onStop, and a
 * STARTPLAY phase event switches the flow to startGsmAndLs.
 */
package com.draletro.core.gameFlow.status;

import org.greenrobot.eventbus.Subscribe;

import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.PhaseEvent;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;

public class StartPlayStatus extends BaseGameStatus {
    @Override
    public void onCreate() {
        EventBusManager.getInstance().register(PhaseEvent.class, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onUpdate(long now) {
    }

    @Override
    public void onStop() {
        EventBusManager.getInstance().unregister(PhaseEvent.class, this);
    }


    @Subscribe
    public void onEvent(PhaseEvent phaseEvent) {
        // Other phases are ignored. The switch is requested each time a STARTPLAY event arrives
        // while subscribed.
        if (phaseEvent.phase == PhaseEvent.Phase.STARTPLAY) {
            switchTo(GameStatus.startGsmAndLs);
        }
    }

}
