package com.draletro.play.mobile.input;

/**
 * Control input handed out by InputProvider; it declares no operations of its own.
 */
public interface ControlInput {
}
