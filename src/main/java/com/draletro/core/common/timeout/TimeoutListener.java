/*
 * Callback that TimeoutManager calls with a task's key and its timeout.
 */
package com.draletro.core.common.timeout;

public interface TimeoutListener {

    void onTimeout(String key, long timeout);
}
