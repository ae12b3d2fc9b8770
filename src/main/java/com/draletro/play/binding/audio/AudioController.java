/*
 * Singleton that requests and abandons audio focus on the music stream. It turns each focus change
 * into AudioManager2's paused flag, which then decides whether the speaker is on.
 */
package com.draletro.play.binding.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while a game is shown; losing it pauses the stream's sound.
 */
public class AudioController implements AudioManager.OnAudioFocusChangeListener {
    private static AudioController instance;
    private final AudioManager audioManager;

    private AudioController(Context context) {
        // The application context is used so the singleton holds no activity; the first context
        // given wins and later ones are ignored.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioController(context);
        }
        return instance;
    }

    public void start() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void stop() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a full or transient loss pauses; a ducking loss or any gain sets paused back to
        // false.
        AudioManager2.getInstance().setPaused(focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    }
}
