/*
 * Refreshes the cached loading-screen image. doInBackground downloads only when imageUrl differs,
 * ignoring case, from the URL saved under "loadingImageUrl". It returns null when the URL is
 * unchanged or the download throws. onResult saves the new path and URL together, so the next run
 * treats that URL as current and skips the download.
 */
package com.telderex.micro.gamelaunch;

import android.text.TextUtils;

import com.telderex.micro.launch.LoadingImageStore;
import com.telderex.micro.tools.ImageUtil;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.NetworkLoader;
import com.telderex.micro.tools.SharePrefsUtil;

import java.io.IOException;

/**
 * 加载新的loading图片
 *
 */
public class LoadingImageLoader extends NetworkLoader {
    public final String imageUrl;
    public final LoadingImageStore loadingConfig;

    public LoadingImageLoader(LoadingImageStore loadingConfig, String imageUrl) {
        this.loadingConfig = loadingConfig;
        this.imageUrl = imageUrl;
    }

    @Override
    public Object doInBackground() {
        String image = SharePrefsUtil.readValue(loadingConfig.appContext, "loadingImageUrl");
        String imagePath = null;
        // imageUrl must be non-null or this call throws. A missing saved value counts as
        // different.
        if (!imageUrl.equalsIgnoreCase(image)) {
            // Serialises this download with any other code that locks on LoadingImageStore.class.
            synchronized (LoadingImageStore.class) {
                try {
                    imagePath = ImageUtil.imageDownload(loadingConfig.appContext,
                            imageUrl,
                            loadingConfig.loadingImagePath);
                    LogUtil.d("ImageLoading", "updateImage imagePath:" + imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    @Override
    public void onResult(Object result) {
        String imagePath = (String) result;
        // An empty or null result means nothing was downloaded, so both stored values keep their
        // previous contents.
        if (!TextUtils.isEmpty(imagePath)) {
            //覆盖上次自定义图片地址
            SharePrefsUtil.writeKeyValue(loadingConfig.appContext, "loadingImagePath", imagePath);
            SharePrefsUtil.writeKeyValue(loadingConfig.appContext, "loadingImageUrl",
                    imageUrl);
        }
    }
}
