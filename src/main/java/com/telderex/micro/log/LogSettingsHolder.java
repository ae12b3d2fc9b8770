/*
 * Wraps a single LogSettings in a final field, checked with requireNonNull and fixed once
 * constructed.
 */
package com.telderex.micro.log;

import static com.telderex.micro.log.Preconditions.requireNonNull;

public class LogSettingsHolder {

    public final LogSettings settings;

    public LogSettingsHolder(LogSettings settings) {
        this.settings = requireNonNull(settings);
    }

}
