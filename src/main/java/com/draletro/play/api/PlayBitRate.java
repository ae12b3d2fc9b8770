/*
 * Reordering these constants changes the level numbers sent, because each level is its ordinal.
 */
package com.draletro.play.api;

/**
 * Stream bit-rate levels; the ordinal is the video level (0 to 3) sent to the server.
 */
public enum PlayBitRate {
    LOW,
    MIDDLE,
    HIGH,
    ULTRA,
}
