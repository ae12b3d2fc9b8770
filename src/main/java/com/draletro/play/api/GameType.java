/*
 * Plain enum with no fields or behaviour; each constant is distinguished by name alone.
 */
package com.draletro.play.api;

/**
 * Kind of parameters handed to the game with setGameParams.
 */
public enum GameType {
    STEAM,
    LEGEND,
    CLOUD_NATIVE_GAME,
    PASS_THROUGH,
}
