/*
 * Resolves a distribution channel id for the running app and caches it in a static field.
 * getChannel picks the lookup by the type string: "1" asks HumeSDK, and "6" reads the installed
 * APK file, located by getApkPath, with ChannelReader. Any other type yields "". Lookup errors are
 * logged and end as "" rather than being thrown.
 */
package com.lanrato.h5gamessdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.gamesdk.baselibs.utils.Logger;
import com.leon.channel.reader.ChannelReader;

import java.io.File;

public class ChannelMetaData {
    /**
     * Process-wide cache that stays "" until a lookup returns a non-empty id, so an unmatched or
     * failed lookup runs again on every call.
     */
    private static String channel = "";

    public static String getChannel(Context context, String SDK_IS_JRTT) {
        if (context == null) return "";
        if(!TextUtils.isEmpty(channel)) return channel;

        if(String.valueOf(1).equals(SDK_IS_JRTT)){
            try{
                channel = getChannelOfJRTT(context);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(String.valueOf(6).equals(SDK_IS_JRTT)){
            try{
                channel = getChannelOfTencent(context);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // getChannelOfTencent returns null when neither ChannelReader call finds an id; that null
        // becomes "" here, so callers always get a non-null string.
        if (channel == null) channel = "";

        Logger.i(String.format("CHANNEL_TYPE is %s, get CHANNEL_ID: %s", SDK_IS_JRTT, channel));

        return channel;
    }

    private static String getChannelOfJRTT(Context context) {
        Logger.i("getChannelOfJRTT");
        String channel = "";
        try {
            channel = HumeSDK.getChannel(context);
        } catch (Exception e) {
            Logger.e("getChannelOfJRTT error! " + e.getMessage());
            e.printStackTrace();
        }
        return channel;
    }

    private static String getChannelOfTencent(Context context) {
        Logger.i("getChannelOfTencent");
        String apkPath = getApkPath(context);
        // A null or empty sourceDir skips ChannelReader and returns "".
        if (TextUtils.isEmpty(apkPath)) return "";

        String channel = "";
        try{
            File file = new File(apkPath);

            // The V1 read runs only when the V2 read returns null, not when it returns "".
            channel = ChannelReader.getChannelByV2(file);
            if (channel == null) {
                channel = ChannelReader.getChannelByV1(file);
            }
        }
        catch (Exception e){
            Logger.e("getChannelOfTencent error! " + e.getMessage());
            e.printStackTrace();
        }
        return channel;
    }

    private static String getApkPath(Context context){
        String apkPath = null;
        try{
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) return null;

            apkPath = applicationInfo.sourceDir;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return apkPath;
    }
}
