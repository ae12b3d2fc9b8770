/*
 * Drives the game flow as a state machine that holds one current StatusNode. Every switch posts a
 * StatusChangeEvent, stops the old node, then builds and starts the new one from the GameStatus
 * enum, notifies the audio manager and records the status as visited. init starts the tick timeout
 * and switches to init. startReleaseSDK moves to releasing, after which further switches are
 * refused until init or unInit.
 */
package com.draletro.core.gameFlow;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StatusChangeEvent;
import com.draletro.play.binding.audio.AudioManager2;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class GameFlowManager implements GameFlowApi, StatusNode.StatusSwitcher {

    private static GameFlowManager instance;
    public ConcurrentHashMap<GameStatus, GameStatus> visitedStatuses;
    public String tag;
    /**
     * This is null before init and after a stop, and getCurrentStatus then reports none.
     */
    public StatusNode currentStatus;


    public GameFlowManager() {
        tag = "GameFlow";
        GameStatus none = GameStatus.none;
        visitedStatuses = new ConcurrentHashMap<>();
    }

    public static GameFlowApi getInstance() {
        if (instance == null) {
            instance = new GameFlowManager();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // unInit runs before the instance is dropped, so the next getInstance builds a fresh
            // manager with no current status.
            instance.unInit();
            instance = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInStatus(GameStatus.playing);
    }

    @Override
    public GameStatus getCurrentStatus() {
        if (currentStatus != null) {
            return currentStatus.getStatus();
        }

        return GameStatus.none;
    }

    @Override
    public synchronized void onSwitchRequest(GameStatus from, LinkedHashMap<String, Object> params) {
        // The parameter named from is the target status here and goes straight to switchStatus.
        switchStatus(from, params);

    }

    @Override
    public synchronized boolean startReleaseSDK(ReportCode exitReason) {

        // From none or releasing there is nothing to start a release from, so false is returned
        // and no switch happens.
        if (isInStatus(GameStatus.none) || isInStatus(GameStatus.releasing)) {
            VIULogger.water(Log.ERROR, tag, "startReleaseSDK fail,state:" + getCurrentStatus());
            return false;
        }

        VIULogger.water(9, tag, "startReleaseSDK");
        LinkedHashMap<String, Object> bundle = new LinkedHashMap<>();
        // The exit reason reaches the releasing node, a ReportStatus, in the bundle under
        // REPORT_CODE.
        bundle.put("REPORT_CODE", exitReason);
        switchStatus(GameStatus.releasing, bundle);

        return true;
    }

    @Override
    public boolean isInStatus(GameStatus status) {
        return getCurrentStatus() == status;
    }

    @Override
    public boolean isReleasing() {

        return getCurrentStatus() == GameStatus.releasing;
    }

    @Override
    public boolean isInputBlocked() {
        return isReleasing();
    }

    @Override
    public boolean hasVisited(GameStatus status) {
        return visitedStatuses.containsKey(status);
    }

    public void createAndStartStatus(GameStatus status, LinkedHashMap<String, Object> bundle) {
        // The event is posted before the old node stops, so from is still the outgoing status;
        // subscribers get it on this thread.
        EventBusManager.getInstance().post(new StatusChangeEvent(getCurrentStatus(), status));

        getCurrentStatus();
        stopCurrentStatus();
        // This is null for none or when construction fails; the status is still marked visited
        // even with no current node.
        currentStatus = status.createInstance(this, bundle);
        if (currentStatus != null) {
            currentStatus.start();
        }

        AudioManager2.getInstance().onGameStatusChanged();

        visitedStatuses.put(status, status);
    }

    public void cancelTimeoutTask() {
        TimeoutManager.getInstance().unregister(TimeoutKey.GAME_FLOW_KEY);
    }

    public void switchStatus(final GameStatus status, final LinkedHashMap<String, Object> bundle) {
        VIULogger.water(Log.DEBUG, tag, "API-> start() ready start " + status.getMsg());

        // Once releasing, every later switch is dropped; init clears the current node first, which
        // lets its own switch through.
        if (isInStatus(GameStatus.releasing)) {
            VIULogger.water(9, tag, "API-> start() ready start error, curStatus:" + getCurrentStatus());
            return;
        }

        createAndStartStatus(status, bundle);
    }

    public void scheduleTimeout() {
        TimeoutManager.getInstance().register(TimeoutKey.GAME_FLOW_KEY, TimeoutKey.GAME_FLOW_INTERVAL, -1,
                new TimeoutListener() {

                    @Override
                    public void onTimeout(String key, long interval) {

                        if (currentStatus != null) {
                            currentStatus.onTick(interval);
                        }
                    }
                });
    }

    public void stopCurrentStatus() {
        if (currentStatus != null) {
            currentStatus.stop();
            currentStatus = null;
        }
    }

    public void unInit() {
        VIULogger.water(9, tag, "API-> unInit");
        stopCurrentStatus();
        cancelTimeoutTask();
        visitedStatuses.clear();
    }

    @Override
    public void init() {
        VIULogger.water(9, tag, "API-> init");

        // Ticks are scheduled before the switch, so the init node receives them as soon as it is
        // running.
        scheduleTimeout();

        if (currentStatus != null) {
            VIULogger.water(Log.ERROR, tag, "you should call ILightPlay.release() befor ILightPlay.init()");
            currentStatus.stop();
            currentStatus = null;
        }

        GameStatus none = GameStatus.none;
        visitedStatuses.clear();
        switchStatus(GameStatus.init, null);
    }
}
