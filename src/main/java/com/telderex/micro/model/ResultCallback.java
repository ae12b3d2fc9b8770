/*
 * Callback that reports success as a flag plus a reason string.
 */
package com.telderex.micro.model;

public interface ResultCallback {
    void onResult(boolean ok, String reason);
}
