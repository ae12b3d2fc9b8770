/*
 * A lazily created singleton holding the application context and a path under the app's files
 * directory for the loading image.
 */
package com.telderex.micro.launch;

import android.content.Context;

import java.io.File;

public class LoadingImageStore {
    public static LoadingImageStore instance;
    public Context appContext;
    public String loadingImagePath;

    public interface LoadingImageListener {
    }

    public LoadingImageStore(Context context) {
        // The application context is kept rather than the caller's, so the store does not retain
        // an activity.
        appContext = context.getApplicationContext();
        loadingImagePath = context.getFilesDir() + File.separator + "loadingImage";
    }
}
