/*
 * Creates and opens the version-2 SQLite file that holds the DownloadBean table. The table keeps
 * one row per download, with url, e_tag, total length, take time and finished values, plus five
 * spare text columns.
 */
package com.telderex.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telderex.micro.util.YikeLog;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * 创建数据库管理类
     *
     * @param context 上下文
     */
    public DbHelper(Context context) {
        // With no cursor factory, default cursors are used. The version number is compared with
        // the stored one to choose between onCreate and onUpgrade.
        super(context, "yike.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        YikeLog.debug("YiKeDbHelper", "onCreate");
        // onCreate runs only when the file has no schema yet, so changes to these statements do
        // not reach databases that already exist.
        String sql = "CREATE TABLE DownloadBean ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "url TEXT,"
                + "e_tag TEXT,"
                + "total_length INTEGER NOT NULL,"
                + "take_time INTEGER NOT NULL,"
                + "finished INTEGER NOT NULL,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT,"
                + "data4 TEXT,"
                + "data5 TEXT"
                + ")";
        db.execSQL(sql);
        sql = "CREATE INDEX D_TABLE_INDEX ON DownloadBean("
                + "id"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        YikeLog.debug("YiKeDbHelper", "onOpen");
    }
}
