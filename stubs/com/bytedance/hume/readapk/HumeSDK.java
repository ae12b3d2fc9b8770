// Stand-in for the JRTT channel reader (com.bytedance.hume), not served.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.leon.channel.reader.ChannelReader;

import java.io.File;

/**
 * The channel written into the installed APK, or "" when it carries none.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().sourceDir == null) {
            return "";
        }
        File apk = new File(context.getApplicationInfo().sourceDir);
        String channel = ChannelReader.getChannelByV2(apk);
        if (channel == null) {
            channel = ChannelReader.getChannelByV1(apk);
        }
        return channel == null ? "" : channel;
    }
}
