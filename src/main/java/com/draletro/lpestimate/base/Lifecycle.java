/*
 * Lifecycle contract; the estimator calls init, then start, and destroy later.
 */
package com.draletro.lpestimate.base;

/**
 * 生命周期接口
 */
public interface Lifecycle {
    void init();

    void start();

    void destroy();
}
