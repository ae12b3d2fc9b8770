package com.draletro.lpestimate.player;

/**
 * Told when a test clip has been fully played.
 */
public interface DecodeStats {

    void onComplete();

    /**
     * The player's name for the same event.
     */
    default void onDecoderStop() {
        onComplete();
    }
}
