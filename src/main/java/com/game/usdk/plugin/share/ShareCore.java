/*
 * Routes a share request, given as an options object or a JSON string, to a platform-specific
 * scene. Callers bind a Context with with(), then oneKeyShare validates the input, stores the
 * result callback and opens a loading dialog. When the options lack an appId they are handed to
 * the inner-params callback; otherwise realShare picks a scene from the scene number, initialises
 * it and runs it. Failures detected here and in the scenes go through errorCallback, which logs,
 * closes the dialog and notifies the stored callback. The singleton keeps the context, dialog,
 * callback and last options between calls, so each new share replaces the previous one's state.
 */
package com.game.usdk.plugin.share;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.game.usdk.plugin.share.config.BaseShareConfig;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.plugin.share.scene.BaseShareScene;
import com.game.usdk.plugin.share.scene.DefaultShare;
import com.game.usdk.plugin.share.scene.QQShareScene;
import com.game.usdk.plugin.share.scene.WxShareScene;
import com.game.usdk.xutils.http.utils.LoadingBuilder;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.tencent.mm.opensdk.utils.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ShareCore {

    /**
     * Created lazily by instance() and reused by every later call.
     */
    private static ShareCore INSTANCE;


    /**
     * A weak reference does not stop the Context from being collected; getContext() then returns
     * null.
     */
    private WeakReference<Context> refContext;

    /**
     * Created by oneKeyShare; realShare dismisses it before running the scene, and errorCallback
     * dismisses it if it is still showing.
     */
    private Dialog loadingDialog;
    /**
     * 外部设置的分享回调
     */
    private IShareCallback shareCallback;
    /**
     * 内部动态获取分享参数的回调
     */
    private IShareInnerParamsCallback shareInnerParamsCallback;
    /**
     * 设置的分享配置
     */
    private ShareOptions shareOptions;
    /**
     * 分享类型
     */
    private BaseShareScene shareScene;

    private ShareCore() {
    }

    /**
     * 单例模式
     */
    public static ShareCore instance() {
        if (INSTANCE == null) {
            INSTANCE = new ShareCore();
        }
        return INSTANCE;
    }

    /**
     * A null context leaves the previous reference in place, so the last non-null Context stays
     * bound.
     */
    public ShareCore with(Context context) {
        if (context != null) {
            refContext = new WeakReference<>(context);
        }
        return this;
    }

    /**
     * Falls back to a no-op callback and stores it, so later reads return that same instance.
     */
    public IShareCallback getShareCallback() {
        if (this.shareCallback == null) {
            this.shareCallback = new DefaultShareCallback();
        }
        return shareCallback;
    }

    /**
     * 用于外部设置分享内部参数回调
     *
     * @param shareInnerParamsCallback
     */
    public void setShareInnerParamsCallback(IShareInnerParamsCallback shareInnerParamsCallback) {
        this.shareInnerParamsCallback = shareInnerParamsCallback;
    }

    /**
     * This can be null when nothing was set; oneKeyShare checks it when appId is empty.
     */
    public IShareInnerParamsCallback getShareInnerParamsCallback() {
        return shareInnerParamsCallback;
    }

    public ShareOptions getShareOptions() {
        return shareOptions;
    }

    public Context getContext() {
        if (this.refContext != null) {
            return this.refContext.get();
        }
        return null;
    }

    /**
     * Scene 1 or 2 maps to WeChat and 3 to QQ; any other value, e.g. 0, gets a scene whose
     * handlers only log. The scene's init runs before share, because WxShareScene builds its API
     * object there.
     */
    private void init(Context context, ShareOptions shareOptions) {

        this.shareOptions = shareOptions;

        int scene = shareOptions.getScene();
        switch (scene) {
            case 1: // 微信会话
            case 2: // 微信朋友圈
                this.shareScene = new WxShareScene();
                break;
            case 3: // QQ开平分享平台

                this.shareScene = new QQShareScene();
                break;
            default:
                this.shareScene = new DefaultShare();
                break;
        }
        this.shareScene.init(context, shareOptions); // 初始化参数

    }

    public void realShare(ShareOptions shareOptions) {

        // The dialog opened by oneKeyShare is closed first, whether or not the share then
        // succeeds.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        // realShare is public, so the appId check is repeated here; null options or an empty appId
        // end with code -1.
        if (shareOptions == null || TextUtils.isEmpty(shareOptions.getAppId())) {
            errorCallback(-1, "AppID等必要参数不能为空！");
            return;
        }

        init(refContext.get(), shareOptions);

        if (shareScene != null) {
            // Any Throwable from the platform scene, runtime errors included, becomes code -2
            // carrying the exception's message, which may be null.
            try {
                shareScene.share(shareOptions);
            } catch (Throwable e) {
                e.printStackTrace();
                errorCallback(-2, e.getMessage());
            }
        }

    }

    /**
     * 一键分享
     */
    public void oneKeyShare(ShareOptions shareOptions, IShareCallback shareCallback) {

        // A collected context stops the share with code -1 before any dialog is created.
        if (refContext.get() == null) {
            errorCallback(-1, "分享的Context不能为空，请先设置");
            return;
        }
        if (shareOptions == null) {
            errorCallback(-1, "分享参数不能为空，请先设置");
            return;
        }

        // Stored before the remaining checks so that their errors reach this callback; a null
        // argument means no failure is reported, since errorCallback skips a null callback.
        this.shareCallback = shareCallback;

        loadingDialog = LoadingBuilder.createDialog(getContext(), "分享中...");

        // Cancelable but not on outside touch, so only the back key can close the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

        // With an empty appId the dialog is shown and the options are passed to the inner-params
        // callback; nothing in this method calls realShare on this path.
        if (TextUtils.isEmpty(shareOptions.getAppId())) { // 请求内部append分享参数
            if (getShareInnerParamsCallback() == null) {
                errorCallback(-1, "AppID等必要参数不能为空！");
                return;
            }
            if (loadingDialog != null) {
                this.loadingDialog.show();
            }
            // 调用外部设置的回调
            getShareInnerParamsCallback().requestShareParams(shareOptions);
        } else { // 不使用内部append分享参数
            // With an appId present the dialog is never shown, since realShare dismisses it at
            // once.
            realShare(shareOptions);
        }

    }

    /**
     * 供JS调用的分享
     */
    public void shareFromJS(final Context context, String json) {
        // Null or empty JSON returns silently, with no callback.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // On a parse failure this is the singleton's last options, which may be null; oneKeyShare
        // then reports code -1.
        ShareOptions shareOptions = parseShareJsonConfig(json);

        // The anonymous callback keeps the default success handling and adds a toast on failure,
        // e.g. 分享失败（错误码-1）.
        ShareCore.instance().with(context).oneKeyShare(shareOptions,
                new DefaultShareCallback() {
                    @Override
                    public void shareFail(int errorCode, String errorMsg) {
                        super.shareFail(errorCode, errorMsg);
                        CommonUtils.showToast(context, "分享失败（错误码" + errorCode + "）");
                    }
                });
    }

    /**
     * Reads scene (default 1), type (default 0), appId (default empty) and a config object whose
     * text, image or url child is chosen by type. An unknown type or a missing config keeps a
     * fresh TextShareConfig, so type 4 is later rejected by the scene with -3. A missing child
     * gives a null object and a missing key makes getString throw; both are caught below.
     */
    private ShareOptions parseShareJsonConfig(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            int scene = jsonObject.optInt("scene", 1); // 分享渠道
            int type = jsonObject.optInt("type", 0); // 分享类型

            String appId = jsonObject.optString("appId", "");

            JSONObject jsonConfig = jsonObject.optJSONObject("config");
            BaseShareConfig shareConfig = new TextShareConfig();
            if (jsonConfig != null) {
                if (type == 1) {

                    JSONObject textJson = jsonConfig.optJSONObject("text");
                    shareConfig = new TextShareConfig();
                    ((TextShareConfig) shareConfig).setContent(textJson.getString("content"));
                    ((TextShareConfig) shareConfig).setDesc(textJson.getString("desc"));

                } else if (type == 2) {

                    JSONObject imageJson = jsonConfig.optJSONObject("image");
                    shareConfig = new ImageShareConfig();
                    ((ImageShareConfig) shareConfig).setImageUrl(imageJson.getString("imageUrl"));
                    ((ImageShareConfig) shareConfig).setImageDesc(imageJson.getString("imageDesc"));

                } else if (type == 3) {

                    JSONObject urlJson = jsonConfig.optJSONObject("url");
                    shareConfig = new UrlShareConfig();
                    ((UrlShareConfig) shareConfig).setShareUrl(urlJson.getString("shareUrl"));
                    ((UrlShareConfig) shareConfig).setThumbUrl(urlJson.getString("thumbUrl"));
                    ((UrlShareConfig) shareConfig).setTitle(urlJson.getString("title"));
                    ((UrlShareConfig) shareConfig).setDesc(urlJson.getString("desc"));

                }
            }

            LoggerU.i("shareFromJS appId:" + appId);

            return new ShareOptions.Builder()
                    .appId(appId)
                    .scene(scene)
                    .type(type, shareConfig)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.shareOptions; // 解析异常时沿用当前的 shareOptions
    }

    /**
     * Public so that scenes can report failures too. Codes in use: -1 for missing input or a
     * failed image, -2 for a thrown exception or an unknown type, -3 for a config that does not
     * match its type.
     */
    public void errorCallback(int errorCode, String msg) {

        Log.e("GameUSDK", "code: " + errorCode + " ,msg: " + msg);

        if (this.loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        if (this.shareCallback != null) {
            this.shareCallback.shareFail(errorCode, msg);
        }

    }

}
