/*
 * Mutable session flags with public fields and a few setters; reset puts every one back to its
 * default, false or a retry count of 3. The connection and network checks read live state
 * elsewhere instead of fields, so reset cannot change what they return.
 */
package com.draletro.core.datacenter;

import com.draletro.play.utils.NetworkUtils;

/**
 * Session flags of the launch, the queue and the device settings that live until the next reset.
 */
public class NetworkState {
    private static final int DEFAULT_RETRY_COUNT = 3;

    /** The launch succeeded (set with the launch-success report). */
    public boolean launched;
    public boolean launchReported;
    public boolean queuing;
    public boolean queueReported;
    /** Vibration setting, re-applied when a play view attaches. */
    public boolean vibrate;
    public boolean vibrateOpen;
    public boolean ready;
    public boolean audioMuted;
    public boolean reconnecting;
    /**
     * Starts at 3 and returns to 3 on reset; the setter takes any int without bounds.
     */
    private int retryCount = DEFAULT_RETRY_COUNT;
    private boolean overlayEnabled;
    private boolean overlayVisible;

    public void reset() {
        launched = false;
        launchReported = false;
        queuing = false;
        queueReported = false;
        vibrate = false;
        vibrateOpen = false;
        ready = false;
        audioMuted = false;
        reconnecting = false;
        retryCount = DEFAULT_RETRY_COUNT;
        overlayEnabled = false;
        overlayVisible = false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Sets vibrate along with vibrateOpen, so the two match after this call; direct field writes
     * can still split them.
     */
    public void setVibrateOpen(boolean open) {
        this.vibrateOpen = open;
        this.vibrate = open;
    }

    public void setAudioMuted(boolean muted) {
        this.audioMuted = muted;
    }

    /**
     * Reporting true also marks launched; false clears only launchReported and leaves launched as
     * it was.
     */
    public void setLaunchReported(boolean reported) {
        this.launchReported = reported;
        if (reported) {
            this.launched = true;
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The signalling (ACC) connection is up. */
    public boolean isConnected() {
        // Asks the DataCenter singleton on each call; nothing is cached here.
        return DataCenter.getInstance().getCoreData().getWebsocketConnected();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }

    public void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
    }
}
