/*
 * SaveImageTask calls exactly one of these per run; a failure carries no reason.
 */
package com.draletro.ui.media;

import java.io.File;

/**
 * Result of saving an image.
 */
public interface ImageCallback {
    void onSuccess(File file);

    void onFailure();
}
