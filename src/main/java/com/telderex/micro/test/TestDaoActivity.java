/*
 * On a background thread, reads every DownloadBean row, sets takeTimeMs to 12 on the first row,
 * then inserts a new sample row. The table is logged after each step.
 */
package com.telderex.micro.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.telderex.database.DownloadBean;
import com.telderex.database.DownloadDao;
import com.telderex.database.YiKeDatabase;
import com.telderex.micro.R;

import java.util.List;

public class TestDaoActivity extends Activity {
    public static final int DEFAULT_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_layout);
        // The DAO work runs on a new thread rather than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dbTest();
            }
        }).start();
    }

    private void dbTest() {
        Log.d("TestDaoActivity", "dbTest");
        DownloadDao downloadDao = YiKeDatabase.getInstance(this).downloadDao();

        List<DownloadBean> all = downloadDao.getAll();
        Log.d("TestDaoActivity", "all:" + all);
        // The update step is skipped when the table is empty, which keeps get(0) from throwing.
        if (all.size() > 0) {
            // DEFAULT_ID is used as a list index, so this picks the first row returned, not the
            // row whose id is 0.
            DownloadBean bean = all.get(DEFAULT_ID);
            bean.takeTimeMs = 12;
            downloadDao.update(bean);
            Log.d("TestDaoActivity", "all-2:" + downloadDao.getAll());
        }

        DownloadBean downloadBean = new DownloadBean();
        downloadBean.url = "url-1";
        downloadBean.eTag = "etag";
        downloadBean.totalLength = 12344;
        downloadBean.finished = 1;
        downloadBean.takeTimeMs = 23;
        downloadBean.data1 = "data1";
        downloadBean.date2 = "data2";
        downloadBean.date3 = "data3";
        downloadBean.date4 = "data4";
        downloadBean.date5 = "data5";

        // A new sample row is inserted on every launch of the activity.
        downloadDao.insert(downloadBean);
        Log.d("TestDaoActivity", "all-3:" + downloadDao.getAll());
    }
}
