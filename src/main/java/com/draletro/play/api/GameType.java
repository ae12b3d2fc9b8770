package com.draletro.play.api;

/**
 * Kind of parameters handed to the game with setGameParams.
 */
public enum GameType {
    PASS_THROUGH,
}
