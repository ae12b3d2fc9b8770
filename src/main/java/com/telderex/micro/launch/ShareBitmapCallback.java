/*
 * Takes the captured frame, ignoring the result code, and queues a BitmapShareTask for it on the
 * disk executor. onResult therefore returns without doing the work itself.
 */
package com.telderex.micro.launch;

import android.graphics.Bitmap;

import com.telderex.micro.tools.AppExecutors;
import com.telderex.sdk.TaskCallback;

/**
 * Frame capture callback of the share button: a captured frame is written and shared off the main
 * thread.
 */
public class ShareBitmapCallback implements TaskCallback {

    public final GameFragment fragment;

    public ShareBitmapCallback(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, Object data) {
        Bitmap image = (Bitmap) data;
        AppExecutors.diskIO().execute(new BitmapShareTask(this, image));
    }
}
