/*
 * Fixed settings for the estimator: the clip archive name, the raw directory under the app's files
 * directory where it is extracted, and a speed-test URL.
 */
package com.draletro.lpestimate.config;

import android.content.Context;

import java.io.File;

public class EstimatorConfig {



    /**
     * 获取视频源文件的名字
     */
    public static String getVideoSourceFileName() {
        return "video_source";
    }

    /**
     * 获取视频源文件的目录
     */
    public static String getRawDirectory(Context context) {
        return context.getFilesDir() + File.separator + "raw";
    }

    /**
     * 获取网速测试地址
     */
    public static String getSpeedTestUrl(String accessAddress) {
        // An address without this marker, including an empty one, gets the second URL; null
        // throws.
        if (accessAddress.contains("alphahost")) {
            return "http://union-access.alphahost.example:18108/v1/servo/speedtesturl";
        } else {
            return "http://union-access.betacloud.example:18108/v1/servo/speedtesturl";
        }
    }

}
