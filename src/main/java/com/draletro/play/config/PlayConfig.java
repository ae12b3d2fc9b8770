/*
 * Holds run-time play settings by key in one process-wide map; put ignores a null key or value,
 * because ConcurrentHashMap accepts neither.
 */
package com.draletro.play.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Play settings given at run time through the debug interface, by key.
 */
public class PlayConfig {
    private static PlayConfig instance;
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static synchronized PlayConfig getInstance() {
        if (instance == null) {
            instance = new PlayConfig();
        }
        return instance;
    }

    public void put(String key, Object value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }
}
