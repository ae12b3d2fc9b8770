/*
 * Holds a single final reference to its SpeedAdjuster, fixed at construction.
 */
package com.telderex.micro.timer;

import com.telderex.speed.SpeedAdjuster;

/**
 * Timer slot of a {@link SpeedAdjuster}; it only keeps its adjuster.
 */
public class Timer {
    public final SpeedAdjuster adjuster;

    public Timer(SpeedAdjuster adjuster) {
        this.adjuster = adjuster;
    }
}
