/*
 * Mutable record of one resumable download whose public fields are set directly by the store and
 * by callers. toString prints every field except id, for logs.
 */
package com.telderex.micro.db;

/**
 * Resume record of one download: url, file, server eTag, total and downloaded bytes, and status
 * (1 when finished). isNew marks a record not stored yet.
 */
public class DownloadRecord {
    public long id;
    public String url;
    /**
     * DownloadStoreImpl sets this to false both when it loads a record and when it saves a new
     * one.
     */
    public boolean isNew;
    public String filePath;
    public int status;
    public String eTag;
    public long totalLength;
    public long downloadedLength;

    @Override
    public String toString() {
        return "DownloadRecord{" +
                "url='" + url + '\'' +
                ", isNew=" + isNew +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                ", eTag='" + eTag + '\'' +
                ", totalLength=" + totalLength +
                ", downloadedLength=" + downloadedLength +
                '}';
    }
}
