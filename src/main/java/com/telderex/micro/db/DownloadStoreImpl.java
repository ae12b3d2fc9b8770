/*
 * Implements the download record store on DownloadDao, converting between DownloadRecord and
 * DownloadBean in both directions. The downloaded length is kept as text in the bean's date2 field
 * and parsed back on read. All three methods are synchronized on the instance. This keeps the
 * find-then-update in updateAll from interleaving with another call on the same store.
 */
package com.telderex.micro.db;

import com.telderex.database.DownloadBean;
import com.telderex.database.DownloadDao;
import com.telderex.storage.DbHelper;

/**
 * Download records in the DownloadBean table: the file path goes in data1, the downloaded length
 * in data2 and the status in finished.
 */
public class DownloadStoreImpl implements DownloadStore {
    private final DownloadDao dao;

    public DownloadStoreImpl(DbHelper dbHelper) {
        dao = new DownloadDao(dbHelper);
    }

    @Override
    public synchronized DownloadRecord query(String url) {
        DownloadBean bean = dao.findByUrl(url);
        if (bean == null) {
            return null;
        }
        DownloadRecord record = new DownloadRecord();
        record.id = bean.id;
        record.url = bean.url;
        record.isNew = false;
        record.filePath = bean.data1;
        record.status = bean.finished;
        record.eTag = bean.eTag;
        record.totalLength = bean.totalLength;
        try {
            // A missing or non-numeric stored length reads as 0 rather than throwing.
            record.downloadedLength = bean.date2 == null ? 0 : Long.parseLong(bean.date2);
        } catch (NumberFormatException e) {
            record.downloadedLength = 0;
        }
        return record;
    }

    @Override
    public synchronized void save(DownloadRecord record) {
        DownloadBean bean = toBean(record);
        dao.insert(bean);
        // toBean never sets an id, so the id is read from the bean after the insert and copied
        // into the record.
        record.id = bean.id;
        record.isNew = false;
    }

    @Override
    public synchronized void updateAll(DownloadRecord record) {
        DownloadBean stored = dao.findByUrl(record.url);
        if (stored == null) {
            save(record);
            return;
        }
        DownloadBean bean = toBean(record);
        // toBean leaves id and takeTimeMs unset, so both are taken from the stored row. This keeps
        // the update on the same row and preserves its time field.
        bean.id = stored.id;
        bean.takeTimeMs = stored.takeTimeMs;
        dao.update(bean);
    }

    private static DownloadBean toBean(DownloadRecord record) {
        DownloadBean bean = new DownloadBean();
        bean.url = record.url;
        bean.eTag = record.eTag;
        bean.totalLength = record.totalLength;
        bean.finished = record.status;
        bean.data1 = record.filePath;
        bean.date2 = String.valueOf(record.downloadedLength);
        return bean;
    }
}
