package com.telderex.micro.db;

/**
 * Storage of download resume records, keyed by url.
 */
public interface DownloadStore {
    /** The record of the url, or null. */
    DownloadRecord query(String url);

    /** Stores a new record. */
    void save(DownloadRecord record);

    /** Writes every field of a stored record (saving it if the url has none). */
    void updateAll(DownloadRecord record);
}
