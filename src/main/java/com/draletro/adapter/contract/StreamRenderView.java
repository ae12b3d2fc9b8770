/*
 * Declares the render view contract that StreamFactory.createStreamView returns, through which
 * callers set aspect ratio, input callbacks, touch dispatch, scaling limits and video size.
 */
package com.draletro.adapter.contract;

import com.draletro.core.input.TouchInput;
import com.draletro.play.ui.InputCallbacks;

public interface StreamRenderView {

    void init();

    void setDesiredAspectRatio(double aspectRatio);

    void setInputCallbacks(InputCallbacks inputCallbacks);

    void setTouchEventDispatcher(TouchInput eventDispatcher);

    void updateScaleType(boolean enabled, int maxResDim, int maxBitDim);

    void updateWHVideoSize(int videoWidth, int videoHeight);

}
