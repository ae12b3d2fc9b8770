/*
 * Describes one connected input device for JSON reports: its name, source, keyboard type and
 * whether it can vibrate. The fields have setters only.
 */
package com.draletro.play.deviceInfo;

/**
 * A connected input device as reported in JSON.
 */
public class GamePadEntity {
    private String name;
    private int source;
    private String keyboardType;
    private boolean vibrator;

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }
}
