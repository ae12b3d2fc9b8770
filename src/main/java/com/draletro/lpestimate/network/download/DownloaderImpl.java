/*
 * Downloads one URL into dir/fileName on the AppExecutors network executor and reports to
 * listeners on the main executor. start() first spins up a HandlerThread that samples rtSpeedMeter
 * every 200 ms. It then deletes any old file and runs startDownload, which probes the size with
 * one GET and streams a Range request into a RandomAccessFile. The cancelled, paused and timedOut
 * flags are set by callers on other threads and polled once per 1024-byte chunk. Each terminal
 * notify calls stopHandler, which ends the speed ticks and resets the counters. The running flag
 * keeps two download runs from overlapping.
 */
package com.draletro.lpestimate.network.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.lpestimate.network.ping.PingState;
import com.draletro.lpestimate.util.FileUtils;
import com.draletro.lpestimate.util.Logger;
import com.telderex.micro.tools.AppExecutors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.cert.X509Certificate;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloaderImpl implements Downloader {
    private static final String TAG = "DownloaderImpl";

    private String dir;
    private String taskId;
    private String url;
    private String filePath;

    private boolean timedOut;//是否因为超时被取消
    private boolean cancelled;
    private boolean paused;

    private SpeedMeter speedMeter;
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Starts at -1 and is clamped to 0 by start(). stopHandler resets it to 0, and it is set to
     * 100 on completion.
     */
    private int progress = -1;
    /**
     * Milliseconds, so the speeds derived from it are bytes per millisecond.
     */
    private long costTime;//开始下载到完成时的耗时
    private long startTime;
    /**
     * Counts only the bytes received by the current request, not bytes already in the file.
     */
    private int downloadedBytes;
    /**
     * Set by compareAndSet in start() and cleared on every exit path of startDownload, including
     * its finally block.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Written by the download thread through addBytes and read by the handler thread every tick.
     */
    private RtSpeedMeter rtSpeedMeter = new RtSpeedMeter();

    private Handler handler;
    // 每 200ms 刷新一次实时速度
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    rtSpeedMeter.update(System.currentTimeMillis());
                    notifySpeed(rtSpeedMeter.getSpeed());
                    // Reads the field once into a local, because stopHandler may null it from
                    // another thread between the check and the call.
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessageDelayed(1, 200);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    public DownloaderImpl(String taskId, String url, String dir, String fileName) {
        this.taskId = taskId;
        this.url = url;
        this.dir = dir;
        // No separator handling: dir "/sdcard/x" with file "a.bin" gives "/sdcard/x/a.bin".
        this.filePath = dir + "/" + fileName;
    }

    public void setSpeedMeter(SpeedMeter speedMeter) {
        this.speedMeter = speedMeter;
    }

    private void notifySpeed(final int rateBps) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the other notify methods, this loop skips null entries.
                for (DownloadListener listener : listeners) {
                    if (listener != null) {
                        listener.onRTSpeed(rateBps);
                    }
                }
            }
        });
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    /**
     * Removing pending ticks and quitting the looper ends the HandlerThread. Nulling the field
     * makes the next start() build a fresh thread.
     */
    private void stopHandler() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.getLooper().quit();
            handler = null;
        }
        startTime = 0;
        downloadedBytes = 0;
        progress = 0;
    }

    @Override
    public void addListener(DownloadListener listener) {
        // Ignores a listener that is already registered, so each listener gets every callback
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void start() {
        // Clears the flags left over from an earlier run, so a restarted task does not stop on its
        // first chunk.
        paused = cancelled = timedOut = false;
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("dl-" + getTaskId());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), handlerCallback);
        }
        // Sends the first speed tick immediately; later ticks follow every 200 ms.
        handler.sendEmptyMessage(1);
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // If a run is already in progress, this start only clears the flags and adds
                // ticks; it does not begin a second transfer.
                if (running.compareAndSet(false, true)) {
                    File dirFile = new File(dir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    File file = new File(filePath);
                    if (file.exists()) {
                        // Deleting the file means startDownload normally sees a length of 0 and
                        // requests from byte 0.
                        file.delete();
                    }

                    // Turns the initial -1 into 0, so listeners get a 0% update before any bytes
                    // arrive.
                    progress = Math.max(0, progress);
                    notifyProgress(progress);

                    startDownload();
                }
            }
        });
    }

    private void startDownload() {
        // A timeout set before the network request fails the run without contacting the server.
        if (timedOut) {
            notifyFailed("timeout");
            running.set(false);
            return;
        }
        PingState.getInstance().setStage(PingState.PingStage.PreDownload);
        File file = new File(filePath);
        long downloadLength = 0L;//已下载的长度
        if (file.exists()) {
            downloadLength = FileUtils.getFileLength(filePath);
        }
        Logger.info(TAG, taskId + " has downloadLength: " + downloadLength);

        // Issues a separate GET only to read the Content-Length; the download itself uses a second
        // request.
        long contentLength = getContentLength(url);//整个文件大小
        // A negative value means a non-success status, an IOException, or a length the server did
        // not send.
        if (contentLength < 0) {
            notifyFailed("http response file length is 0");
            running.set(false);
            onIoError();
            return;
        }
        // 下载完成
        if (contentLength == downloadLength) {
            Logger.info(TAG, taskId + "download == contentLength, it has downloaded over!!!");
            progress = 100;
            notifyCompleted(0);
            running.set(false);

            return;
        }

        OkHttpClient client = createClient();
        // Asks for bytes from downloadLength to the end, e.g. "bytes=0-" for a fresh file.
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + downloadLength + "-")
                .url(url)
                .build();
        Call call = client.newCall(request);
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;

        try {
            Response response = call.execute();
            if (response != null) {
                is = response.body().byteStream();
                randomAccessFile = new RandomAccessFile(file, "rw");
                // Writes start where the existing data ends, so received bytes are appended.
                randomAccessFile.seek(downloadLength);
                byte[] buffer = new byte[1024];
                int length;

                downloadedBytes = 0;
                startTime = System.currentTimeMillis();

                while ((length = is.read(buffer)) != -1) {
                    // A timeout mid-transfer is reported as a completion with the average rate so
                    // far. For example, 500,000 bytes in 2,000 ms gives 250. The finally block
                    // still closes the streams and clears running.
                    if (timedOut) {
                        Log.e(TAG, "stop download , cause timeout ");
                        costTime = System.currentTimeMillis() - startTime;
                        if (costTime != 0) {
                            int speed = (int) ((long) downloadedBytes / costTime);
                            notifyCompleted(speed);
                        } else {
                            notifyCompleted(0);
                        }
                        return;
                    }
                    PingState.getInstance().setStage(PingState.PingStage.StartDownload);
                    downloadedBytes += length;
                    randomAccessFile.write(buffer, 0, length);
                    long now = System.currentTimeMillis();
                    speedMeter.record(now, length);
                    rtSpeedMeter.addBytes(now, length);

                    // Cancel and pause are checked after the chunk is written, so the last chunk
                    // read is always on disk. On cancel, the finally block then deletes the file.
                    if (cancelled) {
                        notifyCancelled();
                        running.set(false);
                        return;
                    }
                    if (paused) {
                        notifyPaused();
                        running.set(false);
                        return;
                    }

                    // The multiplication is done in long because downloadLength is long. For
                    // example, (0 + 512,000) * 100 / 1,024,000 = 50.
                    int currentProgress = (int) ((downloadLength + downloadedBytes) * 100 / contentLength);
                    // Listeners are notified only when the whole percentage changes, not once per
                    // chunk.
                    if (currentProgress != progress) {
                        progress = currentProgress;

                        Logger.info(TAG, taskId + "download progress: " + currentProgress);
                        notifyProgress(currentProgress);
                    }
                }

                //判断下载是否成功
                if (downloadedBytes + downloadLength == contentLength) {
                    Logger.info(TAG, taskId + "download success");
                    progress = 100;
                    costTime = System.currentTimeMillis() - startTime;
                    // Guards against dividing by zero when the whole body arrives within the same
                    // millisecond.
                    int avgSpd = costTime != 0 ? (int) ((long) downloadedBytes / costTime) : 0;
                    notifyCompleted(avgSpd);
                    running.set(false);
                    PingState.getInstance().setStage(PingState.PingStage.DownloadSuccess);
                    if (!timedOut) {
                        Log.d(TAG, "downloadInBackground: removeTimer");
                        // The estimate timer is removed only on a normal finish; a timed-out run
                        // leaves it registered.
                        TimeoutManager.getInstance().unregister("timer_config_estimate_time");
                    }
                } else {
                    Logger.info(TAG, taskId + "download length: " + downloadedBytes + ", contentLength: " + contentLength);
                    notifyFailed("download length: " + downloadedBytes + ", contentLength: " + contentLength);
                    running.set(false);
                }

                response.body().close();
            }
        } catch (IOException e) {
            Logger.error(TAG, taskId + "IOException: " + e.getMessage());
            e.printStackTrace();
            notifyFailed("IOException: " + e.getMessage());
            onIoError();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                // Cancellation deletes the partial file, so the next start begins from byte 0.
                if (cancelled) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            running.set(false);
        }
    }

    private void notifyCancelled() {

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    // Does not call stopHandler itself; cancel() already did so when it set the
                    // flag.
                    listener.onCancelled();
                }
            }
        });
    }

    private void notifyProgress(final int progress) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void notifyPaused() {

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onPaused();
                }
            }
        });
        // Stops the speed ticks after the pause has been posted to listeners.
        stopHandler();
    }

    private void notifyFailed(final String reason) {

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFailed(reason);
                }
            }
        });
        stopHandler();
    }

    private void notifyCompleted(final int avgSpeed) {

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onCompleted(avgSpeed);
                }
            }
        });
        stopHandler();
    }

    @Override
    public void cancel() {
        cancelled = true;
        stopHandler();
    }

    /**
     * Each call builds a new client whose pool keeps no idle connections, with 6-second connect
     * and read timeouts.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .build();
    }

    private void onIoError() {
    }

    //获取文件流的长度
    private static long getContentLength(String url) {
        // Returns the body's declared length and closes the body without reading it. The result is
        // -1 on a non-success status or an IOException.
        long mills = System.currentTimeMillis();
        OkHttpClient client = createClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        long fileLength = -1;

        try {
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                Logger.info(TAG, "getContentLength response take times: " + (System.currentTimeMillis() - mills));
                fileLength = response.body().contentLength();
                response.body().close();
                Logger.info(TAG, "getContentLength take times: " + (System.currentTimeMillis() - mills));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileLength;
    }

    private static final X509TrustManager xtm = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            throw new IllegalStateException("Should never be called");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            try {
                chain[0].checkValidity();
            } catch (Exception e) {
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
}
