/*
 * Exercises the downloader from YiKeManager and the ApkDownloader against an in-process HTTP
 * server on a free loopback port. The server serves one fixed random buffer. It honours open-ended
 * Range headers and records each header in ranges, so tests can assert exactly which requests went
 * out. Downloads finish on other threads, so waitFor polls the Events fields while running the
 * main looper. Each test places what it needs on disk or in the record store before start. It then
 * checks the callbacks, the file bytes and the stored DownloadRecord.
 */
package com.telderex.micro.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.telderex.base.YiKeApp;
import com.telderex.entity.CloudConfig;
import com.telderex.entity.GameApk;
import com.telderex.micro.db.DownloadRecord;
import com.telderex.micro.db.DownloadStoreImpl;
import com.telderex.micro.play.DownloadStatusListener;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.FileUtils;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeDownloader;
import com.telderex.sdk.YiKeManager;
import com.telderex.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The download engine behind YiKeManager.createYiKeDownloader(): ranged, resumable HTTP download
 * with its record in yike.db, against a local server that honours "Range: bytes=N-".
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    /**
     * 300 KiB, filled in setUp from a fixed seed, so its md5 is the same in every run.
     */
    private final byte[] content = new byte[300 * 1024];
    /**
     * Holds one entry per request, the Range header or null when absent. It is synchronized
     * because server threads add to it while the test thread reads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Application app;

    /** Events of one download, in order. */
    private static class Events implements YiKeDownloader.Event {
        /**
         * Only start and paused go into seen. Success and failure land in volatile fields that the
         * download side writes and waitFor reads. A failCode of 0 means no failure has been
         * reported yet.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        volatile String successPath;
        volatile int failCode;

        @Override public void onStart() { seen.add("start"); }
        @Override public void onProgress(int loadedKB) { }
        @Override public void onSuccess(String filePath) { successPath = filePath; }
        @Override public void onFailed(int errorCode, String msg) { failCode = errorCode; }
        @Override public void onPaused() { seen.add("paused"); }
    }

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(content);
        app = RuntimeEnvironment.getApplication();
        YiKeApp.setContext(app);
        // The singletons are cleared so each test starts without the store, manager and executor
        // left by earlier tests.
        StorageManager.instance = null;
        DownloaderManager.instance = null;
        AppExecutors2.mainThreadExecutor = null;
        // Registers 1,000,000 free blocks for both external and data storage, so space checks see
        // room for the file.
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(dir, 1_000_000, 1_000_000, 1_000_000);
        }
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                // Reads the number between bytes= and the dash. For example, bytes=102400- gives
                // from 102400, answered with 206 and length 307200 - 102400 = 204800. bytes=0- or
                // no header sends the whole buffer with 200.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            // Every answer carries ETag v1, which the resume test's record matches.
            exchange.getResponseHeaders().add("ETag", "v1");
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, content.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, content.length - from);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static Bundle md5(String md5) {
        Bundle config = new Bundle();
        config.putString("md5", md5);
        return config;
    }

    /**
     * Polls for up to 20 seconds, running the main looper on each pass so callbacks posted to it
     * are delivered. Fails if neither a success path nor a failure code has arrived by then.
     */
    private static void waitFor(Events events) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (events.successPath == null && events.failCode == 0) {
            if (System.currentTimeMillis() > end) {
                fail("download did not finish");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadIsSavedVerifiedAndRecorded() throws Exception {
        YiKeDownloader downloader = YiKeManager.createYiKeDownloader();
        Events events = new Events();
        downloader.init(app, url("game.apk"), events, md5(FileUtils.md5Hex(content)));
        assertFalse(downloader.isFinished());

        downloader.start();
        waitFor(events);

        assertEquals(0, events.failCode);
        assertEquals(downloader.getFilePath(), events.successPath);
        assertArrayEquals(content, FileUtils.readBytes(new File(downloader.getFilePath())));
        // Even a fresh download asks with bytes=0-, and asks only once.
        assertEquals(Arrays.asList("bytes=0-"), ranges);
        // The finished download is stored under its url with status 1, the full length and the
        // server's ETag.
        DownloadRecord record = new DownloadStoreImpl(StorageManager.instance.dbHelper).query(url("game.apk"));
        assertEquals(1, record.status);
        assertEquals(content.length, record.totalLength);
        assertEquals("v1", record.eTag);
        assertTrue(downloader.isFinished());
    }

    @Test
    public void partialFileResumesFromItsLength() throws Exception {
        YiKeDownloader downloader = YiKeManager.createYiKeDownloader();
        Events events = new Events();
        downloader.init(app, url("resume.apk"), events, md5(FileUtils.md5Hex(content)));
        // The file path is known after init and before start, so a partial file can be placed
        // there first.
        File file = new File(downloader.getFilePath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content, 0, 100 * 1024);
        }
        // A record with the server's ETag and the full length goes along with the partial file.
        DownloadRecord record = new DownloadRecord();
        record.url = url("resume.apk");
        record.filePath = file.getAbsolutePath();
        record.eTag = "v1";
        record.totalLength = content.length;
        // setUp cleared the instance, so one is created here only if init did not already create
        // it, before the record is saved.
        if (StorageManager.instance == null) {
            StorageManager.instance = new StorageManager(app);
        }
        new DownloadStoreImpl(StorageManager.instance.dbHelper).save(record);

        downloader.start();
        waitFor(events);

        assertEquals(0, events.failCode);
        // The single request starts at the partial file's length, 100 * 1024 = 102400, and the
        // remaining bytes complete the file.
        assertEquals(Arrays.asList("bytes=" + 100 * 1024 + "-"), ranges);
        assertArrayEquals(content, FileUtils.readBytes(file));
    }

    @Test
    public void completeFileWithoutRecordFinishesWithoutRequest() throws Exception {
        YiKeDownloader downloader = YiKeManager.createYiKeDownloader();
        Events events = new Events();
        downloader.init(app, url("done.apk"), events, md5(FileUtils.md5Hex(content)));
        File file = new File(downloader.getFilePath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }

        downloader.start();
        waitFor(events);

        assertEquals(downloader.getFilePath(), events.successPath);
        // No request went out: the complete file already on disk, with no record, is reported as
        // the success path.
        assertTrue(ranges.isEmpty());
    }

    @Test
    public void wrongMd5FailsWith1001() throws Exception {
        YiKeDownloader downloader = YiKeManager.createYiKeDownloader();
        Events events = new Events();
        downloader.init(app, url("bad.apk"), events, md5("00000000000000000000000000000000"));

        downloader.start();
        waitFor(events);

        // A failed md5 check is reported as 1001 and leaves the download unfinished.
        assertEquals(1001, events.failCode);
        assertFalse(downloader.isFinished());
    }

    @Test
    public void completeGameApkIsLeftAloneOnANetworkChange() throws Exception {
        GameApk.ApkRes res = new GameApk.ApkRes();
        res.setUrl(url("game.apk"));
        // The game's APK resource points at the test server and carries the content's md5.
        res.setMd5(FileUtils.md5Hex(content));
        GameApk game = new GameApk();
        game.setApkRes(res);
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // A dynamic proxy records the name of every listener method called and returns null for
        // each.
        DownloadStatusListener listener = (DownloadStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadStatusListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        EventTrack.initialize(app); // as the micro client's start does
        ApkDownloader downloader = null;
        // one session downloads the game's APK, the next finds it complete
        for (int session = 0; session < 2; session++) {
            // Cleared each session, so after the loop calls holds only the second session's
            // callbacks.
            calls.clear();
            downloader = new ApkDownloader(app, listener);
            downloader.startDownload(game, new CloudConfig(), false);
            // The download work runs on the test thread after startDownload has prepared it.
            downloader.downloadRunnable.run();
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to 20 seconds without failing; the assertion after the loop catches an
            // onCompleted that never came.
            while (!calls.contains("onCompleted") && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
        assertEquals(Arrays.asList("onCompleted"), calls);
        // A connect change of 1 after completion must call nothing more on the listener.
        downloader.networkListener.onConnectChange(1);
        assertEquals(Arrays.asList("onCompleted"), calls);
    }
}
