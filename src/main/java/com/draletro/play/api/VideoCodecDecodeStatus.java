/*
 * Decode outcomes, each carrying a fixed status number: 0 for OK, 1 for NO_OUTPUT, -1 for ERROR.
 */
package com.draletro.play.api;

/**
 * Result of a host-side frame decode; getNumber() matches the decoder status numbers.
 */
public enum VideoCodecDecodeStatus {
    /**
     * Declaration order differs from number order, so use getNumber rather than ordinal.
     */
    NO_OUTPUT(1),
    OK(0),
    ERROR(-1);

    private final int number;

    VideoCodecDecodeStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
