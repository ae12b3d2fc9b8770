/*
 * Raises or lowers the music stream one step at a time through one shared AudioManager wrapper,
 * showing the system volume panel on each change. The first getInstance call creates the instance,
 * and later calls return it and ignore their context.
 */
package com.draletro.play.manager.volume;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音量控制
 */

public final class VolumeController {
    private static VolumeController instance;
    private AudioManager audioManager;
    private int streamType = AudioManager.STREAM_MUSIC;       // volume type
    private int adjustFlags = AudioManager.FLAG_SHOW_UI;      // system adjust volume UI flags

    private VolumeController(Context context) {
        // The application context is taken, so the shared instance does not keep the caller's own
        // context alive.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeController getInstance(Context context) {
        if (instance == null) {
            synchronized (VolumeController.class) {
                if (instance == null) {
                    instance = new VolumeController(context);
                }
            }
        }
        return instance;
    }

    /**
     * 减小音量
     */
    public void decreaseVolume() {
        // At zero no request is made, so nothing is adjusted or shown; increaseVolume keeps the
        // same guard at the stream maximum.
        if (audioManager.getStreamVolume(streamType) != 0) {
            audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, adjustFlags);
        }
    }

    /**
     * 增大音量
     */
    public void increaseVolume() {
        final int streamMaxVolume = audioManager.getStreamMaxVolume(streamType);
        if (audioManager.getStreamVolume(streamType) != streamMaxVolume) {
            audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, adjustFlags);
        }
    }
}
