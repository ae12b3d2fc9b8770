/*
 * Callers index values(), so the order F30, F60, F120 must stay as it is.
 */
package com.draletro.play.api;

/**
 * Stream frame rates; callers index values() by position.
 */
public enum PlayFrameRate {
    F30,
    F60,
    F120,
}
