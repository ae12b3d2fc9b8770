/*
 * Base for share scenes: share() records the options, then dispatches on the numeric type to one
 * of four handlers after checking that the config subclass matches the type. The handlers here
 * only log, so a subclass overrides those its platform supports; mismatches and unknown types are
 * reported through the ShareCore singleton. Subclasses also inherit a PNG encoder used for
 * thumbnail data.
 */
package com.game.usdk.plugin.share.scene;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.BaseShareConfig;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.MiniProgramShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.plugin.share.type.IShareType;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.ByteArrayOutputStream;

/**
 * 描述：分享实现的基类，各分享场景继承之实现{@link IShareScene}和{@link IShareType}接口。
 */

public abstract class BaseShareScene implements IShareScene, IShareType {

    /**
     * 分享的全部配置
     */
    protected ShareOptions shareOptions;
    /**
     * 分享类型的配置
     */
    protected BaseShareConfig shareConfig;
    /**
     * Nothing in this class assigns or dismisses it; WxShareScene does both.
     */
    protected Dialog loadingDialog; // 加载框

    /**
     * 执行分享操作，按照type类型，判断到具体的某个分享子类型，方法回调
     *
     * @param shareOptions 分享配置
     */
    @Override
    public void share(ShareOptions shareOptions) {

        // Kept on the instance so subclass handlers can read the scene number and other options
        // later, as WxShareScene.getWxScene does.
        this.shareOptions = shareOptions;
        this.shareConfig = shareOptions.getBaseShareConfig();

        int shareType = shareOptions.getType();

        LoggerU.i("share appId:" + shareOptions.getAppId());

        // A known type with the wrong config class yields -3, e.g. type 2 with a TextShareConfig;
        // any other number, including 0, yields -2.
        if (shareType == 1) { // 文本分享

            if (this.shareConfig instanceof TextShareConfig) {
                textShare(((TextShareConfig) (this.shareConfig)));
            } else {
                ShareCore.instance().errorCallback(-3, "分享类型错误，TEXT 分享类型未设置 TextShareConfig");
            }

        } else if (shareType == 2) { // 图片分享

            if (this.shareConfig instanceof ImageShareConfig) {
                imageShare(((ImageShareConfig) (this.shareConfig)));
            } else {
                ShareCore.instance().errorCallback(-3, "分享类型错误，IMAGE 分享类型未设置 ImageShareConfig");
            }

        } else if (shareType == 3) { // 链接分享

            if (this.shareConfig instanceof UrlShareConfig) {
                urlShare(((UrlShareConfig) (this.shareConfig)));
            } else {
                ShareCore.instance().errorCallback(-3, "分享类型错误，URL 分享类型未设置 UrlShareConfig");
            }

        } else if (shareType == 4) { // 小程序分享

            if (this.shareConfig instanceof MiniProgramShareConfig) {
                miniProgramShare(((MiniProgramShareConfig) (this.shareConfig)));
            } else {
                ShareCore.instance().errorCallback(-3, "分享类型错误，MINI PROGRAM 分享类型未设置 MiniProgramShareConfig");
            }

        } else { // 未知的分享类型
            ShareCore.instance().errorCallback(-2, "未知的分享类型");
        }

    }

    /**
     * Default handlers only write a log line: no request is sent and no callback fires.
     */
    @Override
    public void textShare(TextShareConfig textShareConfig) {
        wLog("textShare()");
    }

    @Override
    public void imageShare(ImageShareConfig imageShareConfig) {
        wLog("imageShare()");
    }

    @Override
    public void urlShare(UrlShareConfig urlShareConfig) {
        wLog("urlShare()");
    }

    @Override
    public void miniProgramShare(MiniProgramShareConfig miniProgramShareConfig) {
        wLog("miniProgramShare()");
    }

    protected void wLog(String s) {
        LoggerU.i("[BaseShareScene] " + s);
    }

    /**
     * bitmap转化为字节数组
     *
     * @param bmp        图片
     * @param needRecyle 是否回收图片
     * @return
     */
    protected byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecyle) {

        // PNG is lossless and Android ignores the quality hint for it, so 100 does not change the
        // size.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress has written the bytes, so the returned array stays valid
        // while the bitmap's memory is freed.
        if (needRecyle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();

        // The log shows whether the result is under 32 × 1024 = 32768 bytes; the array is returned
        // either way.
        LoggerU.i("result size:" + result.length + "less :" + (result.length < 32 * 1024));

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 压缩bitmap至指定大小
     */
    private byte[] compress(final Bitmap bmp, long limit, int quality) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.PNG, quality, output);

        byte[] result = output.toByteArray();

        if (result.length > limit) { // 递归压缩
            compress(bmp, limit, quality - 10);
        } else {
            bmp.recycle(); // 回收bitmap
        }

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ShareCore calls init on each new scene instance before share.
     */
    @Override
    public abstract void init(Context context, ShareOptions shareOptions);

}
