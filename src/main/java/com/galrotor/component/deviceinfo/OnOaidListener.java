/*
 * getOAID calls this at once, on the caller's thread, when a value is cached.
 */
package com.galrotor.component.deviceinfo;

/**
 * Gets the OAID once, on the main thread; "" when the device gives none.
 */
public interface OnOaidListener {
    void onSuccess(String oaid);
}
