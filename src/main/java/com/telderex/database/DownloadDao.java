/*
 * Thin access layer over the DbHelper of StorageManager. query reads DownloadBean rows ordered by
 * id and copies each column into a bean, and toValues maps a bean back for insert and update.
 * Column names differ from field names (e_tag, total_length, take_time, data2 to data5), so the
 * two mappings must be changed together. toValues never writes the id column: SQLite assigns it on
 * insert, and update matches on it.
 */
package com.telderex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderex.storage.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the DownloadBean table; values always go in as parameters.
 */
public class DownloadDao {
    private static final String TABLE = "DownloadBean";

    private final DbHelper dbHelper;

    public DownloadDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<DownloadBean> getAll() {
        // Every row, lowest id first.
        return query(null, null);
    }

    /** The newest row for the url, or null. */
    public DownloadBean findByUrl(String url) {
        // Rows come back ordered by id, so the last one has the highest id. For example, if ids 3
        // and 7 share the url, the id-7 row is returned.
        List<DownloadBean> rows = query("url = ?", new String[]{url});
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Inserts the row and stores its new id in the bean. */
    public long insert(DownloadBean bean) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so in that case the
        // bean keeps whatever id it had.
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, toValues(bean));
        if (id != -1) {
            bean.id = id;
        }
        return id;
    }

    /** Updates the row with the bean's id; returns the rows changed. */
    public int update(DownloadBean bean) {
        // Matches by id only, so it returns 0 when no row has the bean's id.
        return dbHelper.getWritableDatabase().update(TABLE, toValues(bean), "id = ?", new String[]{String.valueOf(bean.id)});
    }

    private List<DownloadBean> query(String selection, String[] args) {
        List<DownloadBean> rows = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null selection and null args select every row. try-with-resources closes the cursor
        // even when getColumnIndexOrThrow throws for a missing column.
        try (Cursor c = db.query(TABLE, null, selection, args, null, null, "id")) {
            while (c.moveToNext()) {
                DownloadBean bean = new DownloadBean();
                bean.id = c.getLong(c.getColumnIndexOrThrow("id"));
                bean.url = c.getString(c.getColumnIndexOrThrow("url"));
                bean.eTag = c.getString(c.getColumnIndexOrThrow("e_tag"));
                bean.totalLength = c.getLong(c.getColumnIndexOrThrow("total_length"));
                bean.takeTimeMs = c.getLong(c.getColumnIndexOrThrow("take_time"));
                bean.finished = c.getInt(c.getColumnIndexOrThrow("finished"));
                bean.data1 = c.getString(c.getColumnIndexOrThrow("data1"));
                bean.date2 = c.getString(c.getColumnIndexOrThrow("data2"));
                bean.date3 = c.getString(c.getColumnIndexOrThrow("data3"));
                bean.date4 = c.getString(c.getColumnIndexOrThrow("data4"));
                bean.date5 = c.getString(c.getColumnIndexOrThrow("data5"));
                rows.add(bean);
            }
        }
        return rows;
    }

    private static ContentValues toValues(DownloadBean bean) {
        ContentValues values = new ContentValues();
        values.put("url", bean.url);
        values.put("e_tag", bean.eTag);
        values.put("total_length", bean.totalLength);
        values.put("take_time", bean.takeTimeMs);
        values.put("finished", bean.finished);
        values.put("data1", bean.data1);
        values.put("data2", bean.date2);
        values.put("data3", bean.date3);
        values.put("data4", bean.date4);
        values.put("data5", bean.date5);
        return values;
    }
}
