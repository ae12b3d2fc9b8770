/*
 * Two-value enum choosing between landscape and portrait play.
 */
package com.draletro.play.api;

/**
 * Orientation the cloud game is played in.
 */
public enum PlayOrientation {
    LANDSCAPE,
    PORTRAIT,
}
