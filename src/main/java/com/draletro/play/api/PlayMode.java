/*
 * Plain enum of five join modes, distinguished by name alone.
 */
package com.draletro.play.api;

/**
 * Ways a user can join a cloud game session.
 */
public enum PlayMode {
    CutScreen,
    Assist,
    Against,
    Watch,
    Meeting,
}
