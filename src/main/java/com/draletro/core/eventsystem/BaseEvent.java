/*
 * Base for every bus event; its enabled flag decides whether delivery gets logged.
 */
package com.draletro.core.eventsystem;

public class BaseEvent {

    public boolean enabled = true;

    public BaseEvent() {
    }

    public BaseEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
