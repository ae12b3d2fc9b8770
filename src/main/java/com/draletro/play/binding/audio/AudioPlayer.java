/*
 * Thin host-facing singleton that forwards pause, resume and mute to AudioManager2.
 */
package com.draletro.play.binding.audio;

import android.content.Context;

/**
 * The host's sound controls: mute, and pause/resume with the activity.
 */
public class AudioPlayer {
    private static AudioPlayer instance;

    /**
     * The context is ignored; every call returns the same instance.
     */
    public static synchronized AudioPlayer forContext(Context context) {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void resume() {
        AudioManager2.getInstance().setPaused(false);
    }

    public void pause() {
        AudioManager2.getInstance().setPaused(true);
    }

    public void setMuted(boolean muted) {
        AudioManager2.getInstance().setMuted(muted);
    }
}
