package com.draletro.play.binding.video;

/**
 * The player-side owner of a session's video state, handed to the player view with the
 * playback callbacks.
 */
public interface VideoState {
}
