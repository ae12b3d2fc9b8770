/*
 * Mutable rule object with a getter and setter for every field. Nothing here evaluates the rule:
 * it only carries thresholds, durations, the combine word and the frequency.
 */
package com.telderex.entity;

/**
 * Weak network rule: fps below MinFps for fpsDurationMs and/or RTT above RTTMax for RTTDurationMs,
 * combined by rule ("OR" or "AND"). Capitalized names match the serialized keys.
 */
public class WeakNetCondition {
    private boolean Enable;
    private int MinFps;
    /**
     * Both durations are int milliseconds, which caps them at 2147483647 ms, about 24.8 days.
     */
    private int fpsDurationMs;
    private int RTTMax;
    private int RTTDurationMs;
    /**
     * A free string: this class does not check that it is "OR" or "AND".
     */
    private String rule;
    /**
     * durationMs and frequency have no meaning fixed in this class, and they stay 0 when absent.
     */
    private int durationMs;
    private int frequency;

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public int getMinFps() {
        return MinFps;
    }

    public void setMinFps(int minFps) {
        MinFps = minFps;
    }

    public int getFpsDurationMs() {
        return fpsDurationMs;
    }

    public void setFpsDurationMs(int fpsDurationMs) {
        this.fpsDurationMs = fpsDurationMs;
    }

    public int getRTTMax() {
        return RTTMax;
    }

    /**
     * The parameter has the field's name, so this. is what makes the assignment reach the field.
     */
    public void setRTTMax(int RTTMax) {
        this.RTTMax = RTTMax;
    }

    public int getRTTDurationMs() {
        return RTTDurationMs;
    }

    public void setRTTDurationMs(int RTTDurationMs) {
        this.RTTDurationMs = RTTDurationMs;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "WeakNetCondition{" +
                "Enable=" + Enable +
                ", MinFps=" + MinFps +
                ", fpsDurationMs=" + fpsDurationMs +
                ", RTTMax=" + RTTMax +
                ", RTTDurationMs=" + RTTDurationMs +
                ", rule='" + rule + '\'' +
                ", durationMs=" + durationMs +
                ", frequency=" + frequency +
                '}';
    }
}
