/*
 * Builds URLs for in-game web pages and opens them either in WebViewActivity or in a dialog. Base
 * URLs are read by reflection from static fields of a class whose name must first be given to
 * setUrlClazzName. appendParams2WebUrl then adds the shared query parameters such as platform,
 * device code, page style, token, game ids and the is_sq flag. A lookup that fails yields an empty
 * string rather than throwing.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.lang.reflect.Field;

/**
 * WebView管理器，统一管理WebView相关方法
 */
public class UrlManager {
    // 用于识别是否是sq sdk启动的webview, 值为2表示不是
    public static final String NAME_IS_SQ = "is_sq";
    //显示是否是37服务端的标记
    public static final String NAME_IS_BS = "_bs";
    private static final String NAME_PAGE_TYPE = "pagetype";
    private static final String NAME_PAGE_STYLE = "pagestyle";
    private static UrlManager instance;
    private static final String PLATFORM = "37";

    //存放url常量的类名
    private String mClazzPackageName;
    private static Class<?> mClazz;

    public static UrlManager getInstance() {
        if (instance == null) {
            synchronized (UrlManager.class) {
                if (instance == null) {
                    instance = new UrlManager();
                }
            }
        }
        return instance;
    }

    /**
     * WebView弹窗
     */
    private SQWebviewDialog webviewDialog;

    /**
     * 拼接获取webView请求地址
     */
    public String getFloatViewURL(Context context, int type) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        boolean isLandscape = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);

        // As a side effect, every call clears PayManager's isGoPay flag.
        PayManager.getInstance().isGoPay = false;

        Uri.Builder builder = null;
        // Type 3 uses SDK_KEFU_CONTROLLER_URL in any orientation; other types pick the landscape
        // or portrait helper key. For example, type 7 in portrait gives the SDK_HELPER_URL_PORT
        // URL plus pagetype=7 and video=1.
        if (type == 3) {
            //在线客服
            String url = UrlManager.getInstance().getUrlByName("SDK_KEFU_CONTROLLER_URL");
            builder = Uri.parse(url).buildUpon();
        } else {
            String key;
            if (isLandscape) {
                key = "SDK_HELPER_URL";
            } else {
                //小精灵弹窗
                key = "SDK_HELPER_URL_PORT";
            }

            String url = getInstance().getUrlByName(key);
            builder = Uri.parse(url).buildUpon();
        }
        //1.拼接个性化参数
        builder.appendQueryParameter(NAME_PAGE_TYPE, "" + type);
        //小精灵视频的参数
        if (type == 7) {
            builder.appendQueryParameter("video", "1");
        }
        //2.拼接统一参数
        return appendParams2WebUrl(context, builder.toString());
    }

    /**
     * 拼接统一参数
     */
    public String appendParams2WebUrl(Context context, String url) {
        return appendParams2WebUrl(context, url, true);
    }

    /**
     * 拼接统一参数
     */
    public String appendParams2WebUrl(Context context, String url, boolean needLoginAccount) {
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // Missing preferences yield "", which is still appended as an empty parameter.
        String loginAccount = ApplicationPrefUtils.getString(context, "login_account", "");
        //app属性
        String appToken = ApplicationPrefUtils.getString(context, "app_pst", "");
        String appId = UserInformation.getInstance().getAppid();

        Configuration mConfiguration = context.getResources().getConfiguration();
        boolean isLandscape = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE);

        builder.appendQueryParameter("platform", PLATFORM);
        builder.appendQueryParameter("clientid", UserInformation.getInstance().getData_device_code());
        // pagestyle is 2 in landscape and 1 in any other orientation.
        builder.appendQueryParameter(NAME_PAGE_STYLE, isLandscape ? "2" : "1");
        builder.appendQueryParameter("user_token", appToken);
        builder.appendQueryParameter("game_id", appId); //appId
        builder.appendQueryParameter("c_game_id", UserInformation.getInstance().getData_c_game_id()); //产品id
        builder.appendQueryParameter("appstyle", "4"); //4,固定值
        builder.appendQueryParameter("version_name", "4.5.1");
        // is_sq is 1 when AccountManager.isShowLogo() is true and 2 otherwise.
        builder.appendQueryParameter(NAME_IS_SQ, AccountManager.getInstance().isShowLogo() ? "1" : "2");
        // Passing false leaves login_account out entirely; the two-argument overload always
        // includes it.
        if (needLoginAccount) {
            //请求游戏帐号
            builder.appendQueryParameter("login_account", loginAccount);
        }
        return builder.toString();
    }

    /**
     * 打开WebView页面
     */
    public void startWebView(Context context, String url, String title, Bundle arg) {
        // A null context or an empty URL opens nothing.
        if (context == null) {
            return;
        }
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }

        Logger.i("new startWebView url=" + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The extras are added after url and title, so entries in arg with those keys override
        // them.
        if (arg != null) {
            intent.putExtras(arg);
        }
        context.startActivity(intent);
    }

    private UrlManager() {
    }

    /**
     * 设置存放url常量的类名
     */
    public void setUrlClazzName(String clazzPackageName) {
        mClazzPackageName = clazzPackageName;
    }

    /**
     * Get webview url
     */
    public String getUrlByName(String fieldName) {
        return getUrlByName(mClazzPackageName, fieldName);
    }

    private String getUrlByName(String clazzPackageName, String fieldName) {
        String urlValue = "";
        // An unset class name, as before setUrlClazzName is called, or an empty field name returns
        // "".
        if (TextUtils.isEmpty(clazzPackageName) || TextUtils.isEmpty(fieldName)) {
            return urlValue;
        }

        try {
            // The class loaded on the first lookup is cached statically and used for all later
            // lookups.
            if (mClazz == null) {
                mClazz = Class.forName(clazzPackageName);
            }
            // The field name is trimmed, and get(null) reads a static field; a missing or
            // inaccessible field falls to the catch and returns "", while a null field value
            // becomes the text "null".
            Field field = mClazz.getDeclaredField(fieldName.trim());
            urlValue = String.valueOf(field.get(null));
        } catch (Exception e) {
            urlValue = "";
            Log.e(Logger.TAG, "getUrlValue fail, fieldName:" + fieldName);
        }
        return urlValue;
    }

    /**
     * 支付页的url
     */
    public String getUrlOfPay() {
        return getUrlByName("SDK_PAY_URL");
    }

    public SQWebviewDialog startDialogWebView(String title, String url) {
        // An empty URL returns null and leaves any open dialog untouched.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Each call closes any previous dialog and builds a new one on the current activity with
        // the given title and URL.
        if (webviewDialog != null && webviewDialog.isShowing()) {
            webviewDialog.dismiss();
        }
        webviewDialog = new SQWebviewDialog((Activity) SDKAppManager.getInstance().getContext());
        webviewDialog.setTitle(title);
        webviewDialog.setForce(false);
        webviewDialog.show();

        webviewDialog.loadUrl(url);

        webviewDialog.show();
        return webviewDialog;
    }
}
