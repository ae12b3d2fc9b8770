package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.gamesdk.baselibs.utils.StringVerifyUtil;

public class CustomerServiceManager {

    public static void gotoCustomerService(final Context act, final String url, final String title, final Bundle aBundle) {
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }
        String httpUrl = url;
        if (url != null && !url.startsWith("http")) {
            httpUrl = "http://" + url;
        }
        UrlManager.getInstance().startWebView(act, httpUrl, title, aBundle);
    }
}
