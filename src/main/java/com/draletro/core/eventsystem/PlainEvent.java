/*
 * Bus event with no fields; only its type is delivered, with logging enabled.
 */
package com.draletro.core.eventsystem;

public class PlainEvent extends BaseEvent {

    public PlainEvent() {
    }
}
