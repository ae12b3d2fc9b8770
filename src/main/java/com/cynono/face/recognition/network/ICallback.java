/*
 * A generic two-way result: onSuccess with a typed value, or onFail with a message.
 */
package com.cynono.face.recognition.network;

/**
 * Answer of a face-verification request.
 */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFail(String message);
}
