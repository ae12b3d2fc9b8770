/*
 * Singleton that combines three inputs, the muted flag, the paused flag and the game flow's
 * playing state, into one speaker on/off value. Each setter recomputes the value through
 * updateState. That method notifies the listener only on a real change, so repeating the same call
 * causes no extra callbacks.
 */
package com.draletro.play.binding.audio;

import com.draletro.core.gameFlow.GameFlowManager;

/**
 * Whether the stream's sound is on: it is off while muted, while the app is paused in the
 * background, and before the game plays. Changes go to the speaker listener (the RTC audio
 * device) and are read by the AudioRenderer.
 */
public class AudioManager2 {
    private static AudioManager2 instance;

    public interface SpeakerStateListener {
        void onSpeakerState(boolean enable);
    }

    private SpeakerStateListener speakerStateListener;
    private boolean muted;
    private boolean paused;
    private boolean speakerOn;

    public static synchronized AudioManager2 getInstance() {
        if (instance == null) {
            instance = new AudioManager2();
        }
        return instance;
    }

    public synchronized void setSpeakerStateListener(SpeakerStateListener listener) {
        this.speakerStateListener = listener;
        // Recomputing here tells a newly set listener the state only if it differs from the stored
        // one; an unchanged state sends nothing.
        updateState();
    }

    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
        updateState();
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        updateState();
    }

    public synchronized boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Must be called whenever the playing state changes, because isPlaying is only read during
     * updateState and never observed.
     */
    public void onGameStatusChanged() {
        updateState();
    }

    /**
     * Works the speaker state out again and tells the listener when it changed.
     */
    public synchronized void updateState() {
        boolean on = !muted && !paused && GameFlowManager.getInstance().isPlaying();
        if (on != speakerOn) {
            speakerOn = on;
            if (speakerStateListener != null) {
                speakerStateListener.onSpeakerState(on);
            }
        }
    }

    public synchronized void release() {
        speakerStateListener = null;
        // Resets the value to off without notifying, so the next updateState that finds the
        // speaker on notifies again.
        speakerOn = false;
    }
}
