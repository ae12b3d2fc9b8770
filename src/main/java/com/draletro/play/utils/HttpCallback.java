/*
 * HTTP request callback whose only required method is onSuccess; the listener hook defaults to
 * null and onError to doing nothing.
 */
package com.draletro.play.utils;

/**
 * Result of a request made through HttpClient: onSuccess gets the body and the request time in
 * ms, onError the HTTP status (0 for a network failure) and a message.
 */
public interface HttpCallback {

    /**
     * Listener attached to the request's OkHttp client; null gives the default listener.
     */
    default HttpEventListener getEventListener() {
        return null;
    }

    void onSuccess(String body, long timeMs);

    /**
     * Empty by default, so an implementation that overrides only onSuccess hears nothing about
     * failures.
     */
    default void onError(int code, String msg) {
    }
}
