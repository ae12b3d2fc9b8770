package com.telderex.micro.event;

/**
 * Posted (sticky) on the EventBus when the run mode or download settings change.
 */
public class ConfigChangedEvent {
}
