/*
 * Downloads one URL into a file under a save directory, resuming from the bytes already on disk
 * with an HTTP Range request and writing through a RandomAccessFile at that offset. start hands
 * the work to the network executor, where the running flag admits one pass of downloadInBackground
 * at a time. That pass keeps a database record keyed by the URL, holding eTag, total length and a
 * status that becomes 1 when finished. Listeners hear about start, progress, pause, failure and
 * success on the main-thread executor. IO errors and unsuccessful responses lead to a delayed
 * restart through restartRunnable, and a finished file may get small patches written by
 * continueDownload before success is reported.
 */
package com.telderex.micro.download;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.telderex.base.YiKeApp;
import com.telderex.micro.db.DownloadRecord;
import com.telderex.micro.db.DownloadStore;
import com.telderex.micro.db.DownloadStoreImpl;
import com.telderex.micro.download2.DownloadScheduler;
import com.telderex.micro.download2.DownloadTimer;
import com.telderex.micro.estimate.PatchHolder;
import com.telderex.micro.patch.PatchManager;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.FileUtils;
import com.telderex.micro.util.YikeLog;
import com.telderex.storage.StorageManager;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is task set for downloading resources.
 */
public class DownloadTask implements Downloader {

    /**
     * Each notify method walks this list inside a Runnable posted to the main-thread executor, so
     * listener callbacks run there rather than on the download thread.
     */
    public List<DownloaderListener> listeners = new ArrayList<>();
    /**
     * Set by compareAndSet in start so a second start during a pass does nothing, and cleared when
     * the pass ends, including through the finally block.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Starts at -1, is raised to at least 0 by start, holds the last whole percent reported, and
     * reaches 100 when done, which also stops scheduleRetry from restarting.
     */
    public int progress = -1;
    public String url;
    public String md5;
    public String taskId;
    public Bundle extras;
    /**
     * When non-zero and equal to the bytes already on disk, downloadInBackground treats the file
     * as finished without sending a request.
     */
    public long knownLength;
    /**
     * Set from the body length of the latest response; with a Range request this can be only the
     * part after the resume offset.
     */
    public long totalLength;
    /**
     * Absolute file offset reached, updated after the pause check for each chunk.
     */
    public long downloadPosition;
    /**
     * Absolute byte count including the resume offset, updated before the pause check; getProgress
     * divides it.
     */
    public long receivedBytes;
    /**
     * Set by pause and cleared by start; the copy loop checks it after every chunk, and an IO
     * error does not schedule a retry while it is set.
     */
    public boolean paused;
    /**
     * Set through setWifiOnly; when true, isCompleted compares file MD5 instead of the database
     * status, and a finished download must match md5.
     */
    public boolean verifyMd5;
    /**
     * Counts only unsuccessful HTTP responses seen by retryOrFail and is not reset anywhere in
     * this class.
     */
    public int retryCount;
    public static OkHttpClient httpClient;

    /**
     * The same instance is posted by scheduleRetry and removed by pause, so pausing cancels a
     * pending delayed restart.
     */
    public Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    /**
     * Created by initDbHelper; start calls that before downloadInBackground, which uses it without
     * a null check.
     */
    public DownloadStore dbHelper;

    public String saveDir;
    public String filePath;

    public long lastProgressTime;
    /**
     * Not assigned in this class; downloadInBackground calls throttle on it with every chunk
     * length.
     */
    public DownloadScheduler rateCounter;
    public DownloadTimer speedStats;

    /**
     * When non-null, continueDownload writes small patches before success is announced.
     */
    public PatchHolder patchTask;

    @Override
    public int getProgress() {
        // Avoids dividing by zero while getTotalSize has no value.
        if (getTotalSize() == 0) {
            return 0;
        }
        return (int) (receivedBytes * 8 / getTotalSize());
    }

    @Override
    public int getStatus() {
        return progress;
    }

    @Override
    public String getSavePath() {
        return md5;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String getUrl() {
        return filePath;
    }

    @Override
    public boolean isDownloading() {
        return running.get();
    }

    @Override
    public void addListener(DownloaderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DownloaderListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void cancel() {
        listeners.clear();
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        this.verifyMd5 = wifiOnly;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    /**
     * 实时下载速度(单位kb/s)
     */
    @Override
    public int getRealSpeedKbps() {
        // A stopped task reports 0 even if speedStats still holds an older rate.
        if (!running.get()) {
            return 0;
        }
        return speedStats.speed;
    }

    @Override
    public long getTotalSize() {
        // A zero value is loaded from shared preferences; a missing or unparsable value throws
        // inside parseLong, is ignored and leaves 0, so the lookup repeats on the next call. For
        // example, a stored "1500" gives 1500.
        if (speedStats.totalTakenMs == 0) {
            String takeMsStr = SharedPrefs.get("download_take_ms");
            long takeMs = 0L;
            try {
                takeMs = Long.parseLong(takeMsStr);
            } catch (Exception e) {
            }

            speedStats.totalTakenMs = takeMs;
        }
        return speedStats.totalTakenMs;
    }

    @Override
    public long getDownloadedSize() {
        return totalLength;
    }

    @Override
    public long getSpeed() {
        return downloadPosition;
    }

    @Override
    public void pause() {
        // Only raises the flag; the running loop stops after the chunk it is reading, and the
        // removal of restartRunnable stops a queued retry from undoing the pause.
        YikeLog.debug(TAG, "pause");
        paused = true;
        AppExecutors2.getMainThreadExecutor().mainHandler.removeCallbacks(restartRunnable);
    }

    @Override
    public boolean isCompleted() {
        // MD5 mode hashes the whole file read into memory; a path that exists but is not a regular
        // file is compared by the text readTextFile returns, and a missing path yields an empty
        // value.
        if (verifyMd5) {
            String absolutePath = filePath;
            String newMd5;
            if (TextUtils.isEmpty(absolutePath)) {
                if (YikeLog.debugEnabled) {
                    Log.w("YIKE_SDK", YikeLog.formatMessage("FileUtil", "the file path is empty"));
                }
                newMd5 = "";
            } else {
                File file = new File(absolutePath);
                if (file.exists()) {
                    if (file.isFile()) {
                        byte[] partData = FileUtils.readBytes(file);
                        newMd5 = partData != null ? FileUtils.md5Hex(partData) : "";
                    } else {
                        newMd5 = FileUtils.readTextFile(file);
                    }
                } else {
                    newMd5 = "";
                }
            }

            return TextUtils.equals(newMd5, md5);
        } else {
            //查询数据库
            initDbHelper();
            // The record may be absent; then the task's own filePath is checked and the result is
            // false because no record exists.
            DownloadRecord downloadRecord = dbHelper.query(url);
            String path;
            if (downloadRecord != null && !TextUtils.isEmpty(downloadRecord.filePath)) {
                path = downloadRecord.filePath;
            } else {
                path = filePath;
            }
            File file = new File(path);
            YikeLog.debug(TAG, "isDownloadFinished, bean=" + downloadRecord + ", file[" + path + "] is exist=" + file.exists());
            // Needs all three: a stored record, a status above 0 (set to 1 on success) and a file
            // at the chosen path.
            return downloadRecord != null && downloadRecord.status > 0 && file.exists();
        }
    }

    @Override
    public String getFileName() {
        return url;
    }

    public static TrustManager[] trustManagers = new TrustManager[] {
            new X509TrustManager() {
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    throw new IllegalStateException("Should never be called");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };

    /**
     * Caps retries for unsuccessful responses only; IO errors go straight to scheduleRetry and are
     * not counted.
     */
    public int maxRetries = 3;//文件下载最大尝试次数

    public DownloadTask(String taskId, String url, String saveDir, String fileName, String md5) {
        YikeLog.debug(TAG, "id=" + taskId + ", url=" + url + ", dir=" + saveDir + ", fileName=" + fileName + ", md5=" + md5);
        this.taskId = taskId;
        this.url = url;
        this.saveDir = saveDir;
        // For example, saveDir "/data/x" and fileName "a.zip" give "/data/x/a.zip"; the file name
        // itself is not stored on its own.
        this.filePath = this.saveDir + "/" + fileName;
        this.md5 = md5;

        this.speedStats = new DownloadTimer();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DownloadTask.class != obj.getClass()) {
            return false;
        }
        DownloadTask task1 = (DownloadTask) obj;
        return url.equals(task1.url);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL, matching equals.
        return Arrays.hashCode(new Object[]{url});
    }

    public final void notifyProgressChanged(final int percent, final long file) {
        // Used as a once-per-second heartbeat with percent 0 when the whole percent has not
        // changed, and with -1 after an IO error.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {  //后台线程进度回调
            @Override
            public void run() {
                for (DownloaderListener listener : listeners) {
                    listener.onBuffering(percent, file);
                }
            }
        });
    }

    public final void notifyPercent(final int percent, final long downloadedLength) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloaderListener listener : listeners) {
                    listener.onProgress(percent, downloadedLength);
                }
            }
        });
    }

    public final void notifyStart() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloaderListener listener : listeners) {
                    listener.onStart();
                }
            }
        });
    }

    public final void notifyPaused() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloaderListener listener : listeners) {
                    listener.onPaused();
                }
            }
        });
    }

    public final void notifyFailed(final int code, final String message) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloaderListener listener : listeners) {
                    listener.onFailed(code, message);
                }
            }
        });
    }

    public final void continueDownload() {
        // Runs on the calling thread, normally the download thread, so the patch write happens
        // there and only the notification moves to the main thread.
        if (patchTask == null) {
            AppExecutors2.getMainThreadExecutor().execute(new DownloadSuccessNotifier(this));
        } else {
            // The patch task is assumed to be a LocalGameConfig.BigPatchHolder, and the cast throws
            // if it is any other type.
            LocalGameConfig.BigPatchHolder patchState = (LocalGameConfig.BigPatchHolder) patchTask;
            PatchManager patchManager = (PatchManager) patchState.outer.loaderRegistry.getLoader(1002);
            // A false result reports failure 1004 instead of success, although the downloaded
            // bytes stay on disk and the record keeps status 1.
            if (patchManager.writeSmallPatches(patchState.bean.getSavePath(), patchState.bean.getSmallPatchNameList())) {
                AppExecutors2.getMainThreadExecutor().execute(new DownloadSuccessNotifier(this));
            } else {
                notifyFailed(1004, "Additional Action Fail");
            }
        }
    }


    private static final String SSL_PROTOCOL_TYPE = "TLSv1";
    private static final String TAG = "DownloaderImpl";


    public static OkHttpClient getOkHttpClient() {
        // Built once and shared by every task; the pool keeps zero idle connections with a 1 ms
        // keep-alive, so connections are not reused between requests, and connect and read each
        // time out after 6 seconds.
        if (null == httpClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS));
            int connectionTimeOut = 6000;
            builder.readTimeout(connectionTimeOut, TimeUnit.MILLISECONDS);
            builder.connectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS);
            OkHttpClient client = builder.build();
            try {
                SSLContext sslContext = SSLContext.getInstance(DownloadTask.SSL_PROTOCOL_TYPE);
                sslContext.init(null, DownloadTask.trustManagers, new SecureRandom());
                // the derived client is built but not kept
                client.newBuilder()
                        .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) DownloadTask.trustManagers[0])
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            httpClient = client;
        }
        return httpClient;
    }

    @Override
    public void start() {
        YikeLog.debug(TAG, "start.");
        // Cleared on the calling thread before the work is queued, so a pause issued afterwards is
        // still seen by the loop.
        paused = false;
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Only one pass per task may run; the directory is created first so the
                // RandomAccessFile can open the target.
                if (running.compareAndSet(false, true)) {
                    File file = new File(saveDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    initDbHelper();
                    // Lifts the initial -1 to 0 so scheduleRetry, which needs progress below 100,
                    // keeps working.
                    progress = Math.max(0, progress);
                    downloadInBackground();
                }
            }
        });
    }

    /**
     * 数据库操作对象-初始化
     */
    public final void initDbHelper() {
        // Creates the shared StorageManager under a class lock with a second check, then wraps its
        // database helper.
        if (dbHelper == null) {
            Context context = YiKeApp.sContext;
            if (StorageManager.instance == null) {
                synchronized (StorageManager.class) {
                    if (StorageManager.instance == null) {
                        StorageManager.instance = new StorageManager(context);
                    }
                }
            }
            dbHelper = new DownloadStoreImpl(StorageManager.instance.dbHelper);
        }
    }

    /**
     * One attempt: read or build the record, skip if already complete, send a ranged request,
     * check eTag, length and free space, copy the body to disk while reporting progress, then
     * verify and mark the record done. Each exit clears running.
     */
    public final void downloadInBackground() {
        DownloadRecord dbInfo = dbHelper.query(url);
        // A missing record gets an in-memory one marked isNew; it is saved only once a response
        // arrives or the file is found complete.
        if (dbInfo == null) {
            dbInfo = new DownloadRecord();
            dbInfo.url = url;
            dbInfo.isNew = true;
            dbInfo.filePath = filePath;
        }
        YikeLog.debug(TAG, "downloadInBackground: DBBean=" + dbInfo);
        String mPath;
        if (!TextUtils.isEmpty(dbInfo.filePath)) {
            mPath = dbInfo.filePath;
        } else {
            mPath = filePath;
        }
        File mFile = new File(mPath);
        YikeLog.debug(TAG, "downloadInBackground: mPath = " + mPath + ", mUrl=" + url);
        // The bytes already on disk are the resume offset.
        long downloadLength = mFile.exists() ? FileUtils.fileLength(mPath) : 0L;
        YikeLog.debug(TAG, taskId + " has downloadLength: " + downloadLength);
        // A known length equal to the bytes on disk counts as finished without a request. The
        // database record is then read again, or saved if it does not exist yet, and marked done.
        if ((knownLength != 0 && downloadLength == knownLength) || isCompleted()) {   //校验文件完整性
            YikeLog.debug(TAG, "Resource has downloaded, do not need to download 1..");
            progress = 100;
            notifyPercent(100, downloadLength);
            if (!dbInfo.isNew) {
                dbInfo = dbHelper.query(url);
            }
            dbInfo.status = 1;
            dbHelper.updateAll(dbInfo);
            continueDownload();
            running.set(false);
            return;
        }

        // A new record with bytes already on disk cannot be matched to a known eTag, so those
        // bytes are discarded and the download starts at 0.
        if (downloadLength < 0 || (dbInfo.isNew && downloadLength != 0)) {
            YikeLog.debug(TAG, "New download task and the file already exists, delete the file and start");
            mFile.delete();
            downloadLength = 0;
        }

        //let's try start download
        OkHttpClient client = getOkHttpClient();

        // With 4096 bytes on disk the header is "bytes=4096-", asking only for the rest.
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + downloadLength + "-")
                .url(url)
                .build();
        YikeLog.debug(TAG, "Request: " + request.toString());

        Response response = null;
        InputStream inputStream = null;
        RandomAccessFile raf = null;

        try {
            response = client.newCall(request).execute();
            if (null == response) {
                // Returns without notifying anyone; finally still clears running.
                return;
            }
            YikeLog.debug(TAG, "response.success:" + response.isSuccessful() + ", response header: " + response.headers());
            if (!response.isSuccessful()) {
                // Retried up to maxRetries times, then reported as failure 1006.
                retryOrFail();
            } else {
                ResponseBody body = response.body();
                String eTag = response.headers().get("eTag");
                long contentLength = body != null ? body.contentLength() : 0;

                YikeLog.debug(TAG, "response eTag=" + eTag + ", length=" + contentLength + ", DB.eTag=" + dbInfo.eTag);

                // A null body also counts as 0 and fails with 1005.
                if (contentLength == 0) {
                    notifyFailed(1005, "http response file length is 0");
                } else {
                    if (dbInfo.isNew) {
                        // For a new record downloadLength is 0 after the reset above, so the
                        // length here is the full size.
                        dbInfo.eTag = eTag;
                        dbInfo.totalLength = contentLength;
                        dbHelper.save(dbInfo);
                    } else {
                        // A different eTag means the remote file changed: the partial file is
                        // deleted, the new eTag saved and a restart queued, and on the next pass
                        // the offset is 0, so the branch below resets the totals.
                        if (eTag != null && !eTag.equalsIgnoreCase(dbInfo.eTag)) {
                            mFile.delete();
                            dbInfo.eTag = eTag;
                            dbHelper.updateAll(dbInfo);
                            YikeLog.debug(TAG, "Resource has changed, ReStart download..");
                            scheduleRetry();
                            return;
                        }

                        // Restarting from zero on a known record clears its length, progress and
                        // status and resets the speed statistics.
                        if (downloadLength == 0) {
                            dbInfo.totalLength = contentLength;
                            dbInfo.downloadedLength = 0;
                            dbInfo.status = 0;
                            dbHelper.updateAll(dbInfo);
                            speedStats.reset();
                        } else if (downloadLength == dbInfo.totalLength) {
                            YikeLog.debug(TAG, "Resource has downloaded, do not need to download..");
                            progress = 100;
                            notifyPercent(100, downloadLength);
                            continueDownload();
                            return;
                        }
                    }

                    totalLength = contentLength;
                    // Remaining bytes plus a 200 MiB margin: a 50 MiB file with nothing downloaded
                    // needs 250 MiB available, compared against the second entry of the storage
                    // info.
                    long needLength = contentLength + 200 * 1024 * 1024 - downloadLength;
                    long[] storageInfo = SystemUtils.getStorageInfo();
                    YikeLog.debug(TAG, "storageInfo=" + Arrays.toString(storageInfo));

                    if (storageInfo != null && storageInfo[1] < needLength) {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("totalStorage", storageInfo[0]);
                            jsonObj.put("availableStorage", storageInfo[1]);
                            jsonObj.put("contentLength", contentLength);
                            jsonObj.put("downloadedLength", downloadLength);
                            jsonObj.put("needLength", needLength);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        YikeLog.debug(TAG, "Storage Failed: " + jsonObj);
                        notifyFailed(1003, jsonObj.toString());
                        running.set(false);
                        return;
                    }

                    MessageDigest digest = null;
                    long totalSize;
                    // A running digest works only when every byte passes through this loop; a
                    // resumed file is hashed from disk at the end instead.
                    if (verifyMd5 && downloadLength == 0) {
                        digest = FileUtils.newDigest();
                    }

                    // Percent is taken against the full size stored in the record, not the
                    // response length, so a resumed download still shows overall progress.
                    totalSize = dbInfo.totalLength;

                    inputStream = response.body().byteStream();
                    raf = new RandomAccessFile(mFile, "rw");
                    // Writing starts at the resume offset so existing bytes are kept.
                    raf.seek(downloadLength);

                    byte[] buffer = new byte[1024];
                    int len;
                    long total = 0;
                    long currentBytes;

                    speedStats.loadTotalTime();

                    notifyStart();
                    // For example, 30 MiB on disk of a 120 MiB file reports 25 before the first
                    // chunk.
                    notifyPercent((int) (downloadLength * 100 / totalSize), downloadLength);

                    YikeLog.debug(TAG, "start download from position: " + downloadLength);

                    while ((len = inputStream.read(buffer)) != -1) {
                        total += len;
                        currentBytes = total + downloadLength;

                        receivedBytes = currentBytes;

                        raf.write(buffer, 0, len);

                        if (digest != null) {
                            digest.update(buffer, 0, len);
                        }

                        long now = SystemClock.elapsedRealtime();
                        speedStats.recordBytes(now, len);
                        rateCounter.throttle(len);

                        // The chunk is already written, so the file length on disk becomes the
                        // resume offset at the next start.
                        if (paused) {
                            notifyPaused();
                            running.set(false);
                            return;
                        }

                        downloadPosition = currentBytes;

                        int currentProgress = (int) (currentBytes * 100 / totalSize);
                        // Listeners hear only whole-percent changes; otherwise a heartbeat fires
                        // when the wall-clock second changes, e.g. last at 10,999 ms and now
                        // 11,000 ms gives 11 − 10 = 1, and none fires before the first percent
                        // change since lastProgressTime is still 0.
                        if (currentProgress != progress) {
                            progress = currentProgress;
                            //更新进度
                            lastProgressTime = System.currentTimeMillis();
                            YikeLog.debug(TAG, taskId + ", download progress2: " + currentProgress);

                            notifyPercent(currentProgress, currentBytes);
                        } else if (lastProgressTime != 0 && System.currentTimeMillis() / 1000 - lastProgressTime / 1000 >= 1) {
                            lastProgressTime = System.currentTimeMillis();
                            notifyProgressChanged(0, currentBytes);
                        }
                    }

                    YikeLog.debug(TAG, taskId + " download bytes this time: " + total + ", total bytes Length: " + totalSize);

                    currentBytes = total + downloadLength;
                    // Success needs the bytes on disk to equal the stored total; any shortfall
                    // fails with code 1002.
                    if (currentBytes == totalSize) {
                        if (verifyMd5) {
                            // Uses the running digest for a fresh download and rereads the whole
                            // file for a resumed one.
                            String actualMd5 = downloadLength == 0 ? FileUtils.digestHex(digest) : FileUtils.computeMd5(mFile);
                            if (!TextUtils.equals(actualMd5, md5)) {
                                YikeLog.debug(TAG, "FailText : " + "URL: " + url + " Expected MD5: " + md5 + " Actual MD5: " + actualMd5);
                                notifyFailed(1001, "File MD5 verification failed");
                            } else {
                                YikeLog.debug(TAG, taskId + " download success");
                                progress = 100;
                                // The record is read again from the database before status 1 is
                                // stored.
                                dbInfo = dbHelper.query(url);
                                dbInfo.status = 1;
                                dbHelper.updateAll(dbInfo);
                                continueDownload();
                            }
                        } else {
                            YikeLog.debug(TAG, taskId + "download success");
                            progress = 100;
                            dbInfo = dbHelper.query(url);
                            dbInfo.status = 1;
                            dbHelper.updateAll(dbInfo);
                            continueDownload();
                        }
                    } else {
                        YikeLog.debug(TAG, "FailText : " + "total download length = " + currentBytes + ", contentLength = " + totalSize);
                        notifyFailed(1002, "APK file MD5 verification failed");
                    }

                    running.set(false);
                }
            }

        } catch (IOException e) {
            // Tells listeners with -1, then queues a restart unless the task was paused; IO errors
            // are not counted against maxRetries.
            notifyProgressChanged(-1, 0L);
            YikeLog.error(TAG, taskId + "IOException: " + e.getMessage());
            e.printStackTrace();
            //异常错误会自动重试
            if (!paused) {
                scheduleRetry();
            }
        } finally {
            // release resources
            try {
                // Closes the stream, the file and the response, and clears running whatever path
                // ended the pass.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            running.set(false);
        }
    }


    public final void scheduleRetry() {
        // Restarts 10 seconds later on the main thread; start then moves the work back to the
        // network executor. A finished task is not restarted.
        if (progress < 100) {
            AppExecutors2.getMainThreadExecutor().executeDelayed(restartRunnable, 1000 * 10);
        }
    }

    public final void retryOrFail() {
        // With maxRetries 3, counts 0, 1 and 2 each queue a restart, so the fourth unsuccessful
        // response reports 1006.
        if (retryCount < maxRetries) {
            ++retryCount;
            scheduleRetry();
        } else {
            notifyFailed(1006, "Maximum number of retries exceeded");
        }
    }
}
