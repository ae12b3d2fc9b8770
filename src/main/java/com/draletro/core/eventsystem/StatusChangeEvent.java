/*
 * Bus event recording a game status transition as the status left and the status entered.
 */
package com.draletro.core.eventsystem;

import com.draletro.core.gameFlow.GameStatus;

public class StatusChangeEvent extends BaseEvent {
    public GameStatus from;
    public GameStatus to;

    public StatusChangeEvent( GameStatus from, GameStatus to) {
        this.from = from;
        this.to = to;
    }
}
