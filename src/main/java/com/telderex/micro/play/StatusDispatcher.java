/*
 * Forwards status events to the current listener through the main-thread executor.
 */
package com.telderex.micro.play;

import android.os.Bundle;

import com.telderex.micro.util.AppExecutors2;
import com.telderex.sdk.OnStatusListener;

public class StatusDispatcher {
    public OnStatusListener statusListener;

    public StatusDispatcher() {
    }

    /**
     * The listener is read when the task runs, not when the event is dispatched, so a listener set
     * or cleared in between takes effect; with no listener, the event is dropped.
     */
    public final void dispatchStatus(final int type, final int event, final boolean main, final Bundle extra) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                OnStatusListener l = StatusDispatcher.this.statusListener;
                if (l != null) {
                    l.onStatus(type, event, main, extra);
                }
            }
        });
    }
}
