/*
 * Test screen that drives a YiKeDownloader for one fixed URL. Buttons start and pause the
 * download, open GameActivity and delete the downloaded file. Listener callbacks write state,
 * speed and progress into text views. onCreate binds the views and creates and inits the
 * downloader before anything else can use them. onDestroy releases the downloader.
 */
package com.telderex.micro.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.tools.DiskLoader;
import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.YiKeDownloader;
import com.telderex.sdk.YiKeManager;

import java.io.File;

public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * These view fields are assigned in onCreate, and onClick compares the clicked view against
     * them by identity.
     */
    public Button startButton;
    public Button pauseButton;
    public Button gameStartButton;
    public Button deleteButton;
    public TextView stateText;
    public TextView speedText;
    public TextView progressText;

    /**
     * Only onSuccess sets this, so it stays null until a download completes, and until then the
     * delete button does nothing.
     */
    public String downloadedPath;

    /**
     * Created and initialised in onCreate; onClick and onDestroy rely on it being non-null by
     * then.
     */
    public YiKeDownloader downloader;

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            downloader.start();
        } else if (v == pauseButton) {
            downloader.pause();
        } else if (v == gameStartButton) {
            startActivity(new Intent(this, GameActivity.class));
        } else if (v == deleteButton) {
            if (downloadedPath != null) {
                // File.delete reports failure by returning false, and that result is ignored, so a
                // failed delete goes unnoticed.
                new File(downloadedPath).delete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("TestActivity", "onCreate");
        setContentView(R.layout.activity_test_layout);
        startButton = (Button) findViewById(R.id.start);
        pauseButton = (Button) findViewById(R.id.pause);
        gameStartButton = (Button) findViewById(R.id.game_start);
        deleteButton = (Button) findViewById(R.id.delete);
        stateText = (TextView) findViewById(R.id.state);
        speedText = (TextView) findViewById(R.id.speed);
        progressText = (TextView) findViewById(R.id.progress);

        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        gameStartButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // downloadListener is a field initialiser, so it already exists when init receives it
        // here.
        downloader = YiKeManager.createYiKeDownloader();
        String downloadUrl = "https://downloads.example/apk/sample.apk";
        downloader.init(this, downloadUrl, downloadListener, null);

        // The DiskLoader asks the downloader whether the file is finished and then hands the
        // answer to onResult, which updates the state text.
        new DiskLoader() {

            @Override
            public Object doInBackground() {
                return downloader.isFinished();
            }

            @Override
            public void onResult(Object obj) {

                // The result is cast to Boolean and unboxed in the conditional, so the result must
                // be a non-null Boolean.
                Boolean b = (Boolean) obj;
                stateText.setText(b ? "已下载完" : "未下载完成");
            }
        }.start();

        downloader.getRealSpeedKbps();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("TestActivity", "onDestroy");
        // Release pairs with the init in onCreate, and the downloader is not used after this.
        downloader.release();
    }

    public YiKeDownloader.Event downloadListener = new YiKeDownloader.Event() {

        public void onFailed(int failCode, String msg) {
            LogUtil.d("TestActivity", "onFailed.." + "failCode=" + failCode + ", msg=" + msg);
            // Every callback both logs and writes to a text view, so these views must already be
            // bound.
            stateText.setText("下载失败");
        }

        public void onPaused() {
            LogUtil.d("TestActivity", "onPaused..");
            stateText.setText("下载已暂停");
        }

        public void onProgress(int percentage) {
            LogUtil.d("TestActivity", "onProgress.." + percentage);
            progressText.setText(percentage + "%");
        }

        public void onRealSpeed(int kbps) {
            LogUtil.d("TestActivity", "onRealSpeed: " + kbps);
            speedText.setText(kbps + "kbps");
        }

        public void onStart() {
            LogUtil.d("TestActivity", "onStart");
            stateText.setText("下载中..");
        }

        public void onSuccess(String path) {
            LogUtil.d("TestActivity", "onSuccess.." + path);
            // The path is kept so the delete button can remove this file later.
            downloadedPath = path;
            stateText.setText("下载完成，路径：" + path);
        }
    };

}
