/*
 * Sends text, image and web-page shares to WeChat through its open SDK. init creates and registers
 * the API object for the appId, re-registers it whenever the refresh broadcast arrives, and shows
 * a loading dialog; the inherited share() then routes to textShare, imageShare or urlShare. Image
 * shares use a supplied or downloaded bitmap, url shares a supplied bitmap or the app icon; either
 * is scaled to a 150×150 thumbnail, encoded as PNG and sent with the scene taken from the options.
 * Each completed send dismisses the dialog, and reported failures go through
 * ShareCore.errorCallback.
 */
package com.game.usdk.plugin.share.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.xutils.ImageDownLoader;
import com.game.usdk.xutils.http.utils.LoadingBuilder;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信分享实现类，微信会话、微信朋友圈
 */
public class WxShareScene extends BaseShareScene {

    /**
     * 缩略图尺寸
     */
    private static final int THUMB_SIZE = 150;

    /**
     * A collected context makes imageShare and the app-icon fallback return early.
     */
    private WeakReference<Context> refContext;
    /**
     * Copied from the options in init; the refresh receiver reads this field when it re-registers.
     */
    public String appId;

    /**
     * Stays null when init returns early for a null context or an empty appId.
     */
    private IWXAPI api;

    @Override
    public void init(Context context, final ShareOptions shareOptions) {

        // A null context leaves api, refContext and appId unset, and no dialog is shown.
        if (context == null) {
            return;
        }

        this.refContext = new WeakReference<>(context);

        this.appId = shareOptions.getAppId();

        // ShareCore already rejects an empty appId before init, so this branch only logs.
        if (TextUtils.isEmpty(this.appId)) {
            Log.e("GameUSDK", "Share AppId必须设置，不能为空");
            return;
        }

        // The third argument, true, asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, this.appId, true);
        api.registerApp(this.appId); // 注册到微信
        // 广播接收器注册到微信
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the appId field as it stands when the broadcast arrives, so a later init on
                // this instance changes what is registered.
                api.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        // The dialog stays open until a send or error path closes it; early returns, such as a
        // collected context, leave it showing.
        loadingDialog = LoadingBuilder.createDialog(context, "加载中...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();

    }

    /**
     * Scene 1 maps to a chat session; any other value, which for this class can only be 2, maps to
     * the Moments timeline.
     */
    private int getWxScene() {
        return shareOptions.getScene() == 1 ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
    }

    @Override
    public void textShare(TextShareConfig textShareConfig) {
        // The super call only logs the handler name under this class's tag.
        super.textShare(textShareConfig);

        // 构造文本类型对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = textShareConfig.getContent();
        // 消息具体信息
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = textShareConfig.getDesc();

        // 封装请求包
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = getWxScene();
        // 分享至微信
        api.sendReq(req);

        // Closed as soon as the request is handed to the SDK; the return value of sendReq is not
        // read.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void imageShare(ImageShareConfig imageShareConfig) {
        super.imageShare(imageShareConfig);

        if (refContext.get() == null) {
            return;
        }

        // A supplied bitmap takes precedence over imageUrl; when both are absent the share fails
        // with -1.
        if (imageShareConfig.getBitmap() != null) { // 使用传入的bitmap

            internalImageShare(imageShareConfig.getBitmap());

        } else { // 使用传入的imageUrl

            if (!TextUtils.isEmpty(imageShareConfig.getImageUrl())) { // 有图片url地址

                // The downloader is obtained with ShareCore's context, not this scene's
                // refContext.
                ImageDownLoader.getInstance(ShareCore.instance().getContext()).downloadImage(imageShareConfig.getImageUrl(),
                        new ImageDownLoader.OnImageLoaderListener() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String url) {
                                // The bitmap may be null if the download failed;
                                // internalImageShare then reports an error and closes the dialog.
                                internalImageShare(bitmap);
                            }
                        });

            } else { // 图片url也不存在
                ShareCore.instance().errorCallback(-1, "图片分享必须设置图片的bitmap或者url");
            }
        }
    }

    private void internalImageShare(Bitmap bitmap) {

        // errorCallback closes only ShareCore's own dialog; the dialog opened in init belongs to
        // this scene, so it is closed here as well.
        if (bitmap == null) {
            ShareCore.instance().errorCallback(-1, "图片分享获取图片失败");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return;
        }

        // 构造图片类型对象
        WXImageObject imgObj = new WXImageObject(bitmap);

        // 消息具体信息
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // The full image is recycled right after the thumbnail is made, while imgObj still holds
        // it; the caller's bitmap cannot be used again. An image already at the thumbnail size is
        // its own thumbnail, which is recycled once compressed.
        if (thumbBmp != bitmap) {
            bitmap.recycle();
        }
        // bmpToByteArray recycles the thumbnail after encoding, so no scaled bitmap outlives this
        // method.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        // 封装请求包
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix separates image transactions from text and webpage ones.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = getWxScene();
        // 分享至微信
        api.sendReq(req);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    private void internalUrlShare(UrlShareConfig urlShareConfig, Bitmap bitmap) {

        LoggerU.i("internalUrlShare:" + urlShareConfig.toString());

        if (bitmap == null) {
            return;
        }

        // 构造网页地址类型对象
        WXWebpageObject webObj = new WXWebpageObject();
        // The link goes on the webpage object, while title and description go on the message card.
        webObj.webpageUrl = urlShareConfig.getShareUrl();

        // 消息具体信息
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = urlShareConfig.getTitle();
        msg.description = urlShareConfig.getDesc();

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // The source is recycled once it is scaled, which includes the caller's thumbBmp and the
        // app icon's own bitmap; a source already at the thumbnail size is the thumbnail itself,
        // recycled once compressed.
        if (thumbBmp != bitmap) {
            bitmap.recycle();
        }
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        // 封装请求包
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = getWxScene();
        // 分享至微信
        api.sendReq(req);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void urlShare(final UrlShareConfig urlShareConfig) {
        super.urlShare(urlShareConfig);

        // A supplied thumbnail bitmap is used directly and is recycled inside internalUrlShare, so
        // the caller cannot reuse it.
        Bitmap thumbBmp = urlShareConfig.getThumbBmp();

        urlShareConfig.setThumbUrl("");

        if (thumbBmp == null) { // 未传入 bitmap 缩略图

            if (!TextUtils.isEmpty(urlShareConfig.getThumbUrl())) { // 有 图片 url 作为 缩略图

                ImageDownLoader.getInstance(ShareCore.instance().getContext()).downloadImage(urlShareConfig.getThumbUrl(),
                        new ImageDownLoader.OnImageLoaderListener() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String url) {
                                internalUrlShare(urlShareConfig, bitmap);
                            }
                        });

            } else {
                if (refContext.get() == null) {
                    return;
                }
                try {
                    LoggerU.i("使用默认icon作为thumb");
                    // The icon is loaded through PackageManager for this app's own package name.
                    Drawable appIcon = getAppIcon(refContext.get(), refContext.get().getPackageName());
                    // The cast throws when the icon is not a BitmapDrawable, or is null, and that
                    // is reported through the error callback.
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) appIcon).getBitmap(), THUMB_SIZE, THUMB_SIZE, true);
                    // The bitmap is already 150×150, so the second scaling in internalUrlShare
                    // returns the same object and it is recycled once, after encoding.
                    internalUrlShare(urlShareConfig, bitmap);
                } catch (Exception e) {
                    // Any exception from the icon lookup, the cast or the send itself lands here
                    // as -1, and this scene's dialog is closed.
                    e.printStackTrace();
                    ShareCore.instance().errorCallback(-1, "网页分享失败");
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }

        } else { // 直接使用传入的bitmap

            internalUrlShare(urlShareConfig, thumbBmp);

        }
    }

    /**
     * Returns null for a null context, or when the lookup throws, e.g. NameNotFoundException for
     * an unknown package.
     */
    private Drawable getAppIcon(Context context, String packageName) {

        if (context == null) {
            return null;
        }

        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            icon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    // 构造唯一标识
    private String buildTransaction(final String type) {
        // The conditional binds after the concatenation: a null type gives just the millisecond
        // clock, otherwise the result is the type followed by the clock, e.g. img then the current
        // millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * The inherited handlers then log as [WXShareScene] textShare() and so on.
     */
    @Override
    protected void wLog(String s) {
        LoggerU.i("[WXShareScene] " + s);
    }

}
