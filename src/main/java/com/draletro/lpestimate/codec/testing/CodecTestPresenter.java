/*
 * Lifecycle plus surface hand-off; the estimator calls setSurface, then startTests.
 */
package com.draletro.lpestimate.codec.testing;

import android.view.Surface;

import com.draletro.lpestimate.base.Lifecycle;

/**
 * <pre>
 *     desc   : 编码测试
 * </pre>
 */
public interface CodecTestPresenter extends Lifecycle {
    void startTests();

    void setSurface(Surface surface);
}
