/*
 * Passes a captured frame to the shared holder as code 0; because the holder delivers once, any
 * later result for the same capture is dropped.
 */
package com.telderex.micro.play;

import android.graphics.Bitmap;

import com.draletro.play.api.OnFrameCaptureCallback;

public class FrameCaptureCallback implements OnFrameCaptureCallback {
    public final PlaySession.CaptureCallbackHolder callback;

    public FrameCaptureCallback(PlaySession.CaptureCallbackHolder callback) {
        this.callback = callback;
    }

    @Override
    public void onFrameCaptured(Bitmap bitmap) {
        callback.deliver(0, bitmap);
    }
}
