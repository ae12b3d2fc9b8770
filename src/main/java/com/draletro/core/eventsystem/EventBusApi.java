/*
 * Declares operations only. Registration is keyed by a class together with an object, and any
 * object can be posted as an event.
 */
package com.draletro.core.eventsystem;

/**
 * The event bus the SDK parts share: one bus per subscriber class, events posted to every bus.
 */
public interface EventBusApi {
    void register(Class<?> clazz, Object obj);

    void unregister(Class<?> clazz, Object obj);

    void post(Object event);

    void postOnMainThread(Object event);
}
