package com.draletro.core.gameFlow;

import java.util.LinkedHashMap;

/**
 * A game flow status; create runs first, then start, and stop last.
 */
public interface StatusNode {

    void create(GameStatus gameStatus, StatusSwitcher statusSwitcher, LinkedHashMap<String, Object> bundle);

    void start();

    void stop();

    GameStatus getStatus();

    void onTick(long interval);

    /**
     * Implemented by the flow manager to receive switch requests from nodes.
     */
    interface StatusSwitcher {

        void onSwitchRequest(GameStatus status, LinkedHashMap<String, Object> bundle);

    }
}
