/*
 * Callback that delivers one captured frame as an Android Bitmap.
 */
package com.draletro.play.api;

import android.graphics.Bitmap;

public interface OnFrameCaptureCallback {
    void onFrameCaptured(Bitmap bitmap);
}
