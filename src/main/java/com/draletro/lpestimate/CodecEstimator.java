package com.draletro.lpestimate;

import android.app.Activity;
import android.widget.FrameLayout;

import com.draletro.lpestimate.codec.CodecEstimateListener;

/**
 * Decodes the downloaded test clips on a hidden view inside the host's layout and reports how
 * fast each level decodes.
 */
public interface CodecEstimator {

    void setCodecEstimateListener(CodecEstimateListener listener);

    /**
     * Must be set before start: the render view is added to this layout.
     */
    void setRenderLayout(FrameLayout renderLayout);

    void start(Activity activity);

    void destroy();
}
