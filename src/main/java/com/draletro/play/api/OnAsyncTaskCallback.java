/*
 * Result callback for an asynchronous task: a Bundle on success, an integer code on failure.
 */
package com.draletro.play.api;

import android.os.Bundle;

public interface OnAsyncTaskCallback {
    void onResult(Bundle result);

    void onFailed(int code);
}
