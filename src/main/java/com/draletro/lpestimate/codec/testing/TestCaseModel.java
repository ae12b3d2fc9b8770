/*
 * Finds the benchmark clips on disk and describes each one. copyRawAssets unzips the archive
 * stored in the raw directory into that same directory. loadTestCases lists the directory and
 * keeps only files whose names split into three dash-separated parts, reading model, size and
 * frame rate from them. toVideoLevel turns a case's height and fps into a VideoLevel for the
 * result. The presenter runs the copy and then the load on a background thread.
 */
package com.draletro.lpestimate.codec.testing;

import android.content.Context;

import com.draletro.lpestimate.VideoLevel;
import com.draletro.lpestimate.config.EstimatorConfig;
import com.draletro.lpestimate.util.FileUtils;
import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestCaseModel {

    /**
     * 测试用例
     */
    public static class TestCase {
        public String path; //路径
        /**
         * Set by the presenter on completion; it selects the next clip and drives the progress
         * counts.
         */
        public boolean finished; //是否完成
        public int height; //高
        public int width; //宽
        public int fps; //FPS
        /**
         * First name segment; the presenter passes it to the player builder as the URL.
         */
        public String model;
    }



    /**
     * 转换模型
     */
    public static VideoLevel toVideoLevel(TestCase testCase) {
        // Only four size and rate pairs map; e.g. "x-720p-60fps" gives P720_60, while an
        // unrecognized segment leaves height or fps at 0 and yields null.
        if (testCase.height == 1080 && testCase.fps == 60) {
            return VideoLevel.P1080_60;
        } else if (testCase.height == 1080 && testCase.fps == 30) {
            return VideoLevel.P1080_30;
        } else if (testCase.height == 720 && testCase.fps == 60) {
            return VideoLevel.P720_60;
        } else if (testCase.height == 720 && testCase.fps == 30) {
            return VideoLevel.P720_30;
        }
        return null;
    }

    /**
     * 解析
     * 名字格式 xxx-720p-30fps
     */
    private static TestCase parseTestCase(String path) {
        String[] array = path.split("/");
        // The text after the last '/' is the file name; a path without '/' is used whole.
        String name = array[array.length - 1];
        String[] nameArray = name.split("-");
        // E.g. "clip-1080p-30fps" gives three parts; the archive name "video_source" gives one and
        // is skipped. A suffix such as "30fps.mp4" matches neither rate, so fps stays 0.
        if (nameArray == null || nameArray.length != 3) {
            return null; //无效
        }
        TestCase testCase = new TestCase();
        testCase.path = path;
        testCase.model = nameArray[0];
        // An unknown size segment leaves width and height at 0, but the case is still returned.
        if (StringUtil.isEqual(nameArray[1], "1080p")) {
            testCase.height = 1080;
            testCase.width = 1920;
        } else if (StringUtil.isEqual(nameArray[1], "720p")) {
            testCase.height = 720;
            testCase.width = 1280;
        }
        if (StringUtil.isEqual(nameArray[2], "30fps")) {
            testCase.fps = 30;
        } else if (StringUtil.isEqual(nameArray[2], "60fps")) {
            testCase.fps = 60;
        }
        return testCase;
    }
    /**
     * 加载测试用例
     */
    public static List<TestCase> loadTestCases(String path) {
        File dir = new File(path);
        List<String> filePaths = new ArrayList<>();
        // A missing directory, or a listFiles failure that returns null, gives an empty list.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    // listFiles has no guaranteed order, and the order kept here is the order the
                    // clips play in.
                    filePaths.add(files[i].getPath());
                }
            }
        }
        Logger.log("TestCaseModel",filePaths.toString());

        List<TestCase> testCases = new ArrayList<>();
        for (String filePath : filePaths) {
            if (parseTestCase(filePath) != null) {
                // Parsed a second time; each call builds a new TestCase from the same name.
                testCases.add(parseTestCase(filePath));
            }
        }
        return testCases;
    }

    /**
     * 拷贝视频
     */
    public static boolean copyRawAssets(Context context) {
        try {
            // Reads raw/video_source and extracts into raw; any exception is logged and reported
            // as false.
            FileUtils.unzip(EstimatorConfig.getRawDirectory(context) + File.separator +
                            EstimatorConfig.getVideoSourceFileName(),
                    EstimatorConfig.getRawDirectory(context));
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }

}
