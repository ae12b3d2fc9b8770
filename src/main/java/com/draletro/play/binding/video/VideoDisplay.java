package com.draletro.play.binding.video;

/**
 * Display side of the player that the renderer reports to.
 */
public interface VideoDisplay {
    void setVolume(float volume);
}
