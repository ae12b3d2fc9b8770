/*
 * Immutable description of one patch download, with every field final and set once in the
 * constructor; WyTxPatchBean extends it with the big/small split.
 */
package com.telderex.entity;

/**
 * One patch file to download: its url, md5, size and local path.
 */
public class PatchBean {
    private final String url;
    private final String fileMd5;
    /**
     * A long, so file sizes beyond the int range still fit.
     */
    private final long fileSize;
    /**
     * Only a path string; this class neither creates nor checks the file.
     */
    private final String savePath;

    public PatchBean(String url, String fileMd5, long fileSize, String savePath) {
        this.url = url;
        this.fileMd5 = fileMd5;
        this.fileSize = fileSize;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public String toString() {
        return "PatchBean{" +
                "url='" + url + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", fileSize=" + fileSize +
                ", savePath='" + savePath + '\'' +
                '}';
    }
}
