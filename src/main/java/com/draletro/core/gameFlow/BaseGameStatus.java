/*
 * Base for each game flow status. create stores the status, switcher and parameter bundle, then
 * calls onCreate. start schedules onStart on the main thread 5 ms later and marks the node running
 * only then. stop cancels a pending start, drops the bundle and calls onStop. Ticks reach onUpdate
 * only while running, and requestSwitch forwards a move to the switcher.
 */
package com.draletro.core.gameFlow;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;

import java.util.LinkedHashMap;

public abstract class BaseGameStatus implements StatusNode {

    private GameStatus status;
    private boolean running;
    private StatusSwitcher switcher;
    private LinkedHashMap<String, Object> bundle = null;
    public Handler handler = null;
    public Runnable task = null;

    public static boolean setRunning(BaseGameStatus statusNode, boolean running) {
        statusNode.running = running;
        return running;
    }

    public Object getParam(String key) {
        if (bundle != null) {
            return bundle.get(key);
        }
        return null;
    }

    public String getTag() {
        return "GameStatus_" + status;
    }

    public abstract void onUpdate(long interval);

    @Override
    public void onTick(long interval) {

        // Ticks before onStart or after stop are ignored.
        if (running) {
            onUpdate(interval);
        }
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStop();

    @Override
    public GameStatus getStatus() {
        return status;
    }

    public void switchTo(GameStatus status) {
        requestSwitch(status, null);
    }

    @Override
    public void create(GameStatus status, StatusSwitcher switcher, LinkedHashMap<String, Object> bundle) {
        this.status = status;
        this.switcher = switcher;
        this.bundle = bundle;
        this.running = false;
        VIULogger.water(9, getTag(), "API-> create() ");
        onCreate();
    }

    public void requestSwitch(GameStatus status, LinkedHashMap<String, Object> bundle) {

        // Compares with this node's own status, so switching to itself is refused, while any other
        // target, even one already visited, is passed on.
        if (getStatus() == status) {
            VIULogger.water(Log.ERROR, getTag(), "start fail,status is the same as current one");
            return;
        }

        VIULogger.water(9, getTag(), "ready switch to " + status.getMsg());
        switcher.onSwitchRequest(status, bundle);
    }

    @Override
    public void start() {
        // Off the main thread this binds to the main looper explicitly, so in both branches the
        // task runs on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handler = new Handler();
        } else {
            handler = new Handler(Looper.getMainLooper());
        }

        // Start the status on the main thread after a 5ms delay
        task = new Runnable() {
            @Override
            public void run() {
                VIULogger.water(9, getTag(), "API-> start() ");
                setRunning(BaseGameStatus.this, true);
                onStart();
            }
        };
        handler.postDelayed(task, 5);
    }

    void cancelDelayed() {
        if (handler != null) {
            // Handler and task are cleared only when a task exists, so a second call does nothing.
            if (task != null) {
                handler.removeCallbacks(task);
                task = null;
                handler = null;
            }
        }
    }

    @Override
    public void stop() {
        VIULogger.water(Log.INFO, getTag(), "API-> stop() ");
        // The pending start is cancelled before running is cleared, so a stop within the 5 ms
        // window keeps onStart from firing after onStop.
        cancelDelayed();
        bundle = null;
        running = false;
        onStop();
    }
}
