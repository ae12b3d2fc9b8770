/*
 * Hands out one lazily created implementation for each supported interface, KeyInput or
 * ControlInput. The method is synchronized, so calls that race on first use still share one
 * instance, and any other class throws IllegalArgumentException.
 */
package com.draletro.play.mobile.input;

/**
 * 输入控制
 */

public class InputProvider {
    private static KeyInput keyInput;
    private static ControlInput controlInput;

    public synchronized static <T> T getInput(Class<T> inputClass) {
        if (inputClass == KeyInput.class) {
            if (keyInput == null) {
                keyInput = new KeyInputImpl();
            }
            return (T) keyInput;
        } else if (inputClass == ControlInput.class) {
            if (controlInput == null) {
                controlInput = new ControlInputImpl();
            }
            return (T) controlInput;
        } else {
            throw new IllegalArgumentException(inputClass.getSimpleName() + " not implementation!!");
        }
    }
}
