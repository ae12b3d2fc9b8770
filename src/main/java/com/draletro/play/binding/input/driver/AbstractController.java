package com.draletro.play.binding.input.driver;

/**
 * A controller driven by the app itself rather than by Android's input system.
 */
public abstract class AbstractController {

    public abstract int getDeviceId();

    public abstract void rumble(short lowFreqMotor, short highFreqMotor);
}
