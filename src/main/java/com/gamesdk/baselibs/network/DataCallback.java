/*
 * Receives a request's outcome: success with the parsed reply, or an error text.
 */
package com.gamesdk.baselibs.network;

/**
 * Result of a DoRequestUtils request, delivered on the main thread.
 */
public interface DataCallback<T> {

    void callbackSuccess(T data);

    void callbackError(String error);
}
