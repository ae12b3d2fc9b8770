/*
 * Bus event carrying one phase: prepare, start play or start direct connect.
 */
package com.draletro.core.eventsystem;

/**
 * 所有阶段类型事件
 */
public class PhaseEvent extends BaseEvent {
    public Phase phase;

    public enum Phase {
        PREPARE,
        STARTPLAY,
        STARTDIRECTCONNECT,
    }

    public PhaseEvent(Phase phaseType) {
        this.phase = phaseType;
    }
}
