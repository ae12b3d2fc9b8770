/*
 * Listener called through onCaton with a single duration value each time it fires.
 */
package com.draletro.play.api;

public interface OnCatonListener {
    void onCaton(long duration);
}
