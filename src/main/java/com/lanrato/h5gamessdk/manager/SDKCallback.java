/*
 * Callback pair for one SDK server request, reporting either an answer string or a failure.
 */
package com.lanrato.h5gamessdk.manager;

/**
 * Result of one SDK server request: onFinished with the answer (or null/"" on plain success),
 * onFailure when it failed.
 */
public interface SDKCallback {

    void onFinished(String info);

    void onFailure();
}
