/*
 * A single method that supplies elapsed time since boot in milliseconds.
 */
package com.draletro.play.utils;

/**
 * Source of the elapsed time since boot, in ms.
 */
public interface Clock {
    long elapsedRealtime();
}
