/*
 * Serializable holder of everything the game needs downloaded: one ApkRes (url, md5, package
 * name), a list of MainRes bundles and a list of PatchRes entries. Every nested class also
 * implements Serializable and fixes its own serialVersionUID, because Java serialization needs
 * that for each object in the graph when a GameApk is written whole. The outer fields keep
 * capitalized names, and the field ApkRes shares its name with the nested type.
 */
package com.telderex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The game's package and resources to download: the apk, the main resource bundles (one per
 * version code) and the patch lists.
 */
public class GameApk implements Serializable {
    /**
     * Fixed at 1 in this class and each nested one, so a stream stays readable while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Named like its type: in an expression ApkRes means this field, and in a type position it
     * means the nested class.
     */
    private ApkRes ApkRes;
    /**
     * Both lists may be null. The getters return the stored lists themselves, so callers share and
     * can change them.
     */
    private List<MainRes> MainResList;
    private List<PatchRes> PatchResList;

    public ApkRes getApkRes() {
        return ApkRes;
    }

    public void setApkRes(ApkRes apkRes) {
        ApkRes = apkRes;
    }

    public List<MainRes> getMainResList() {
        return MainResList;
    }

    public void setMainResList(List<MainRes> mainResList) {
        MainResList = mainResList;
    }

    public List<PatchRes> getPatchResList() {
        return PatchResList;
    }

    public void setPatchResList(List<PatchRes> patchResList) {
        PatchResList = patchResList;
    }

    @Override
    public String toString() {
        return "GameApk{" +
                "ApkRes=" + ApkRes +
                ", MainResList=" + MainResList +
                ", PatchResList=" + PatchResList +
                '}';
    }

    /**
     * The only nested class with setters, so it can be filled in step by step.
     */
    public static class ApkRes implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        private String md5;
        private String packageName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            return "ApkRes{" +
                    "url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }

    /**
     * Has only a constructor and getters, so its values cannot change after it is built.
     */
    public static class MainRes implements Serializable {
        private static final long serialVersionUID = 1L;

        private String resMd5;
        private long resSize;
        private String resUrl;
        /**
         * Tells the main bundles apart: there is one bundle per version code.
         */
        private int resVersionCode;

        public MainRes(String resMd5, long resSize, String resUrl, int resVersionCode) {
            this.resMd5 = resMd5;
            this.resSize = resSize;
            this.resUrl = resUrl;
            this.resVersionCode = resVersionCode;
        }

        public String getResMd5() {
            return resMd5;
        }

        public long getResSize() {
            return resSize;
        }

        public String getResUrl() {
            return resUrl;
        }

        public int getResVersionCode() {
            return resVersionCode;
        }

        @Override
        public String toString() {
            return "MainRes{" +
                    "resMd5='" + resMd5 + '\'' +
                    ", resSize=" + resSize +
                    ", resUrl='" + resUrl + '\'' +
                    ", resVersionCode=" + resVersionCode +
                    '}';
        }
    }

    /**
     * Fixed at construction like MainRes. Every value is carried through unchanged, and operation
     * is not interpreted here.
     */
    public static class PatchRes implements Serializable {
        private static final long serialVersionUID = 1L;

        private String describe;
        private int operation;
        private String url;
        private boolean enableMultiThread;
        /**
         * Read back through isPre(), which matches the field name.
         */
        private boolean isPre;

        public PatchRes(String describe, int operation, String url, boolean enableMultiThread, boolean isPre) {
            this.describe = describe;
            this.operation = operation;
            this.url = url;
            this.enableMultiThread = enableMultiThread;
            this.isPre = isPre;
        }

        public String getDescribe() {
            return describe;
        }

        public int getOperation() {
            return operation;
        }

        public String getUrl() {
            return url;
        }

        public boolean isEnableMultiThread() {
            return enableMultiThread;
        }

        public boolean isPre() {
            return isPre;
        }

        @Override
        public String toString() {
            return "PatchRes{" +
                    "describe='" + describe + '\'' +
                    ", operation=" + operation +
                    ", url='" + url + '\'' +
                    ", enableMultiThread=" + enableMultiThread +
                    ", isPre=" + isPre +
                    '}';
        }
    }
}
