/*
 * Mutable row holder that DownloadDao fills from the DownloadBean table and writes back to it;
 * toString is for logging.
 */
package com.telderex.database;

/**
 * One row of the DownloadBean table of yike.db.
 */
public class DownloadBean {
    /**
     * Stays 0 until DownloadDao.insert stores the row id that SQLite generated.
     */
    public long id;
    public String url;
    public String eTag;
    public long totalLength;
    public int finished;
    public long takeTimeMs;
    public String data1;
    /**
     * date2 to date5 are stored in columns data2 to data5; DownloadDao does that mapping despite
     * the differing names.
     */
    public String date2;
    public String date3;
    public String date4;
    public String date5;

    @Override
    public String toString() {
        return "DownloadBean{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", eTag='" + eTag + '\'' +
                ", totalLength=" + totalLength +
                ", finished=" + finished +
                ", takeTimeMs=" + takeTimeMs +
                ", data1='" + data1 + '\'' +
                ", date2='" + date2 + '\'' +
                ", date3='" + date3 + '\'' +
                ", date4='" + date4 + '\'' +
                ", date5='" + date5 + '\'' +
                '}';
    }
}
