/*
 * getOAID's callback caches the answer and reposts it to the main thread.
 */
package com.galrotor.component.deviceinfo.reflection;

/**
 * Receives an identifier ("" when there is none).
 */
public interface OaidCallback {
    void onResult(String id);
}
