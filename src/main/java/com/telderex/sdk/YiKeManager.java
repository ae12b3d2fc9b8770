/*
 * Static entry points that build SDK objects: a cloud-play YiKe, a downloader, and one
 * process-wide messenger. The messenger type is chosen once, on first use, by whether the app is
 * running on a cloud phone. forceQuitServer passes a Bundle to ILightPlay.debug_set with a fixed
 * command string, and one overload registers a quit listener first.
 */
package com.telderex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.OnForceQuitListener;
import com.telderex.base.YiKeApp;
import com.telderex.micro.download.DownloaderImpl;
import com.telderex.micro.message3.ChannelMessenger;
import com.telderex.micro.message3.DefaultMessenger;
import com.telderex.micro.message3.MessengerHolder;
import com.telderex.player.CloudPlayImpl;
import com.telderex.utils.SystemUtils;

import java.lang.ref.WeakReference;

/**
 * <p>
 * SDK接入管理入口
 * </p>
 * 
 */
public class YiKeManager {

    /**
     * The holder is both the lock for the static factories and the cache for the single messenger.
     */
    private static MessengerHolder sImplInstance = new MessengerHolder();

    /**
     * 创建YiKe实例
     */
    public static YiKe createYiKeInstance(Context context) {
        WeakReference<YiKe> yiKeRef = new WeakReference<YiKe>(
            new CloudPlayImpl(context));

        return yiKeRef.get();
    }

    /**
     * 创建下载器实现实例
     */
    public static YiKeDownloader createYiKeDownloader() {
        // The lock covers only construction; each call returns a new DownloaderImpl.
        synchronized (sImplInstance) {
            return new DownloaderImpl();
        }
    }

    /**
     * 获取YiKe消息发送器
     */
    public static YiKeMessenger getYiKeMessenger() {
        synchronized (sImplInstance) {
            // The first call fixes the choice: DefaultMessenger on a cloud phone, ChannelMessenger
            // otherwise. Later calls return that same instance even if the environment check would
            // now give a different answer.
            if (sImplInstance.messenger == null) {
                sImplInstance.messenger = isRunningCloud(YiKeApp.sContext)
                    ? new DefaultMessenger()
                    : new ChannelMessenger();
            }
            return sImplInstance.messenger;
        }
    }

    /**
     * 判断是否运行在云手机上
     */
    public static boolean isRunningCloud(Context context) {
        return SystemUtils.isRunningCloud(context);
    }

    public static void forceQuitServer(Bundle bundle) {
        ILightPlay lightPlay = APIFactory.createILightPlay();
        lightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2024", bundle, null, null, null);
    }

    public static void forceQuitServer(Bundle bundle, OnForceQuitListener listener) {
        ILightPlay lightPlay = APIFactory.createILightPlay();
        // The listener is set before debug_set so it is already in place when the command runs.
        lightPlay.setOnForceQuitListener(listener);
        lightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2026", bundle, null, null, null);
    }
}
