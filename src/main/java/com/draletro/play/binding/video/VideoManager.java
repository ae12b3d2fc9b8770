package com.draletro.play.binding.video;

/**
 * Debug view of the video and audio playback: the device's decoding profiles, and whether the
 * audio renderer keeps a backlog of samples (off: only the newest samples are played).
 */
public class VideoManager {
    private static VideoManager instance;
    private volatile boolean audioBufferEnabled = true;

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    public String getVideoInfo() {
        return "profiles=" + MediaClock.toProfilesString(MediaClock.getSupportedProfiles());
    }

    public void setAudioBufferEnabled(boolean enabled) {
        audioBufferEnabled = enabled;
    }

    public boolean isAudioBufferEnabled() {
        return audioBufferEnabled;
    }
}
