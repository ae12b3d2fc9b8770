package com.draletro.play.mobile.input;

/**
 * The ControlInput that InputProvider creates.
 */
public class ControlInputImpl implements ControlInput {
}
