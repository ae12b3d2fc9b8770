/*
 * Base class for control-stream callbacks; it is a class with empty bodies, not an interface, so a
 * subclass overrides only the events it handles and the rest are ignored.
 */
package com.draletro.core.controlstreamer;

/**
 * Events parsed from the control stream. Every callback does nothing unless overridden.
 */
public class ControlEventListener {
    public void onConnected() {
    }

    public void onExit(int exitCode) {
    }

    public void onDisconnected() {
    }

    public void onReset() {
    }

    /** The stream side is ready to render. */
    public void onReadyRender() {
    }

    /** The second ready-render notice. */
    public void onSecondReadyRender() {
    }

    public void onEndStream() {
    }

    public void onScreenRotate(int rotation) {
    }
}
