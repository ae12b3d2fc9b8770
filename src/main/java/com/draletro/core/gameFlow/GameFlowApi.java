/*
 * Declares status queries and the release entry. Callers read status through getCurrentStatus,
 * isInStatus or hasVisited, and pass a ReportCode as the exit reason when starting a release.
 */
package com.draletro.core.gameFlow;

import com.draletro.core.datareport.appreport.ReportCode;

/**
 * The game flow as the SDK parts see it: the current status and the release entry.
 */
public interface GameFlowApi {
    void init();

    boolean isPlaying();

    GameStatus getCurrentStatus();

    boolean isInStatus(GameStatus status);

    boolean isReleasing();

    /** True while input must be dropped: the flow is releasing. */
    boolean isInputBlocked();

    boolean hasVisited(GameStatus status);

    boolean startReleaseSDK(ReportCode exitReason);
}
