/*
 * Reads the saved loading image path from preferences and decodes it on a background thread. The
 * result callback then sets it as the background of the fragment's loading layout. listener must
 * be a GameFragmentBgListener when set.
 */
package com.telderex.micro.launch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.telderex.micro.tools.DiskLoader;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;

public class LoadingImageLoader extends DiskLoader {
    public final com.telderex.micro.launch.LoadingImageStore store;
    public final LoadingImageStore.LoadingImageListener listener;

    public LoadingImageLoader(LoadingImageStore store, LoadingImageStore.LoadingImageListener listener) {
        this.store = store;
        this.listener = listener;
    }

    @Override
    public Object doInBackground() {
        Bitmap loadingImg = null;
        String imagePath = SharePrefsUtil.readValue(store.appContext, "loadingImagePath");
        LogUtil.d("ImageLoading", "loadImage imagePath:" + imagePath);
        if (!TextUtils.isEmpty(imagePath)) {
            // Decoding holds the LoadingImageStore class lock, the same one that guards creation
            // of the store singleton.
            synchronized (LoadingImageStore.class) {
                loadingImg = BitmapFactory.decodeFile(imagePath);
            }
        }
        return loadingImg;
    }

    @Override
    public void onResult(Object data) {
        Bitmap loadingImg = (Bitmap) data;
        GameFragmentBgListener bgListener;
        if (listener != null) {
            bgListener = (GameFragmentBgListener) listener;
            // A null bitmap, from no path or a failed decode, leaves the current background
            // unchanged.
            if (loadingImg != null) {
                bgListener.fragment.loadingLayout.setBackground(new BitmapDrawable(bgListener.fragment.getResources(), loadingImg));
            }
        }
    }
}
