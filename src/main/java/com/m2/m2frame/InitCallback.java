/*
 * Single-method callback a channel calls once its start-up has finished.
 */
package com.m2.m2frame;

public interface InitCallback {
    void onFinish();
}
