/*
 * Downloads a main resource archive and then groups of patch fragments, keeps one combined byte
 * count for progress, unpacks the archive into an assets folder and a native-library folder, and
 * records completion flags in SharedPrefs. startDownload or startRunnable builds the main
 * downloader, and scheduleDownload posts startRunnable. The runnable sizes the whole job and then
 * either starts the main download or goes straight to decompressAsync. decompress runs the patch
 * stage on the disk executor thread, which parks on LockSupport and is woken by onSuccess, stop
 * and resumeDownload through the shared state, patchDownloaders and remainingTasks. It then
 * extracts the archive, and isLocalGameReady reads back the stored flags.
 */
package com.telderex.micro.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telderex.entity.CloudConfig;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.GameApk;
import com.telderex.entity.PatchBean;
import com.telderex.entity.WyTxPatchBean;
import com.telderex.micro.analytics.BundleFactory;
import com.telderex.micro.callback.DownloadMarker;
import com.telderex.micro.estimate.PatchHolder;
import com.telderex.micro.patch.PatchLoader;
import com.telderex.micro.patch.PatchLoaderRegistry;
import com.telderex.micro.patch.PatchManager;
import com.telderex.micro.play.DownloadStatusListener;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.BackgroundTask;
import com.telderex.micro.util.FileUtils;
import com.telderex.micro.util.YikeLog;
import com.telderex.micro.util.NetworkMonitor.ConnectListener;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.FastClickUtils;
import com.telderex.utils.SerializableUtil;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.SystemUtils;
import com.telderex.utils.YiKeUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one game-resource download. context, listener, apk, estimator, adjuster and the start
 * flags are used here as the superclass provides them, while the fields below hold the combined
 * progress and the patch worker's coordination state.
 */
public class LocalGameConfig extends BaseDownloader {
    // Overrides for the assets and lib output directories
    public static String assetsDir;
    /**
     * When empty, writeLibFile falls back to "yike/app_lib" under the parent of the app's files
     * directory, and decompress treats assetsDir the same way with "yike/app_assets".
     */
    public static String libDir;
    public HashMap<Integer, List<PatchBean>> patchLists; // Operation / 对应的块列表
    /**
     * Maps an operation code to its PatchLoader. startRunnable uses it to load patch lists and
     * their byte totals, and decompress uses it for readiness checks and, for operation 1002, as a
     * PatchManager.
     */
    public final PatchLoaderRegistry loaderRegistry = new PatchLoaderRegistry();
    public ConcurrentHashMap<String, Downloader> patchDownloaders; // 补丁下载器池
    /**
     * The thread running decompress, captured there so LockSupport.unpark in onSuccess, stop and
     * resumeDownload wakes the patch loop; before decompress runs it is null and those unparks
     * have no effect.
     */
    public Thread workerThread;
    public AtomicInteger remainingTasks; // 剩余任务数

    /**
     * Set when the sizing task starts; until then getElapsedTime reports 0.
     */
    public long startTime;
    /**
     * Cap on patch downloaders held in the pool at once, reset for each patch resource to 10 when
     * it allows multiple threads and 1 otherwise.
     */
    public int maxThreadNum = 1;
    /**
     * Size of the main archive in bytes; it is added to totalBytes and, when the archive is
     * already present, also to downloadedBytes.
     */
    public long mainResSize;
    /**
     * Bit flags for progress events already sent: bit 0 for twenty, bit 4 for forty, bit 8 for
     * sixty and bit 12 for eighty percent, so each event fires at most once.
     */
    public int progressMilestones = 0;
    /**
     * Main archive size plus every loaded patch loader's total size, rebuilt from zero each time
     * the sizing task runs.
     */
    public final AtomicLong totalBytes = new AtomicLong();
    /**
     * Grows by per-listener byte deltas in onProgress and by the declared size of every patch file
     * found already complete on disk.
     */
    public final AtomicLong downloadedBytes = new AtomicLong();
    // Underlying download task
    public Downloader mainDownloader;
    // 0: init, 1: working, 3: paused, 4: stopped
    public volatile int state = 0;
    /**
     * Lets only the first onFailed pause the download and report. resumeDownload clears it.
     */
    public final AtomicBoolean failed = new AtomicBoolean();
    /**
     * Only states 1 (working) and 3 (paused) count as active, so NetworkObserver ignores network
     * changes before startRunnable has set state 1 and after stop.
     */
    public static boolean isActive(LocalGameConfig d) {
        return d.state == 1 || d.state == 3;
    }

    public LocalGameConfig(Context context, DownloadMarker m) {
        super(context, m);
    }

    /**
     * Clamped so the result is never negative; for example totalBytes 100 and downloadedBytes 120
     * gives 0 rather than -20.
     */
    @Override
    public long getRemainingBytes() {
        return Math.max(0, totalBytes.get() - downloadedBytes.get());
    }

    public long getElapsedTime() {
        // Calculate the elapsed time since the download task started
        return startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Picks the main resource whose version code equals the installed app's version code and
     * prepares, but does not start, its downloader. It stops at the first match, and creates
     * nothing when the URL or md5 is empty.
     */
    @Override
    public void startDownload(GameApk apk, CloudConfig config, boolean isManualDownload) {
        super.startDownload(apk, config, isManualDownload);
        if (context == null || apk == null) return;
        if (apk.getMainResList() == null) {
            return;
        }

        // patchLists exists only when there are patch resources; the sizing task and decompress
        // read it only under that same condition.
        if (apk.getPatchResList() != null && !apk.getPatchResList().isEmpty()) {
            patchLists = new HashMap<>();
        }

        int versionCode = SystemUtils.getVersionCode(context);
        YikeLog.debug("ResDownloader", "initDownloadInfo versionCode=" + versionCode);

        for (GameApk.MainRes res : apk.getMainResList()) {
            if (res.getResVersionCode() == versionCode) {
                mainResSize = res.getResSize();
                String url = res.getResUrl();
                // The md5 doubles as the save name and is passed in both of the last two positions
                // of createDownloader.
                String savePath = res.getResMd5();

                File saveDir = new File(context.getFilesDir(), "micro");
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                // Holds the directory path; the file inside it is named by the md5.
                String fileName = saveDir.getAbsolutePath();

                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                    break;
                }
                // Operation type 1000 marks the main archive everywhere else in this class. The
                // value from getUrl() becomes the listener's savePath, which onSuccess later hands
                // to decompressAsync as the archive path.
                mainDownloader = stateHolder.createDownloader(url, fileName, "MainAssetsBundle", savePath, savePath);
                mainDownloader.setWifiOnly(true);
                Bundle bundle = new Bundle();
                bundle.putInt("operation_type", 1000);
                mainDownloader.setExtras(bundle);
                mainDownloader.cancel();
                mainDownloader.addListener(new PatchDownloadListener(url, mainDownloader.getUrl(), savePath, 1000));

                // Back to init, so isActive is false until startRunnable's task reports back.
                state = 0;
                if (listener != null && !autoDownloadDisabled) {
                    ((DownloadStatusListener) listener).onNotice("正在新建下载任务");
                }
                break;
            }
        }

    }

    /**
     * Posted on the main handler by scheduleDownload. It first lets the "resUrl" and "resMd5"
     * properties replace the main downloader, then, once per downloader lifetime because of
     * downloadStarted, runs a task that sizes the job and decides whether to start.
     */
    public final Runnable startRunnable = new Runnable() {
                @Override
                public void run() {
            String url = null, savePath = null;
            url = YiKeProperties.getString("resUrl");
            savePath = YiKeProperties.getString("resMd5");
            long resSize = YiKeProperties.getLong("resSize");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
                Downloader downloaderNotice = mainDownloader;
                // A new downloader is built only when none exists or the property URL differs from
                // the current downloader's file name. A zero resSize keeps the size chosen in
                // startDownload.
                if (downloaderNotice == null || !TextUtils.equals(url, downloaderNotice.getFileName())) {
                    if(resSize != 0) mainResSize = resSize;

                    String fileName = new File(context.getFilesDir(), "micro").getAbsolutePath();
                    mainDownloader = stateHolder.createDownloader(url, fileName, "MainAssetsBundle", savePath, savePath);
                    mainDownloader.setWifiOnly(true);
                    Bundle bundle = new Bundle();
                    bundle.putInt("operation_type", 1000);
                    mainDownloader.setExtras(bundle);
                    mainDownloader.cancel();
                    mainDownloader.addListener(new PatchDownloadListener(url, mainDownloader.getUrl(), savePath, 1000));
                    // Stored so isLocalGameReady can still find the main archive's flag when no
                    // main resource matches the app's version code.
                    SharedPrefs.set("cp_res_md5", savePath);
                }
            }
            // downloadStarted is set before the task runs, so a second post of this runnable does
            // not size or start the job again; resumeDownload checks the same flag.
            if (!downloadStarted && mainDownloader != null) {
                downloadStarted = true;
                 new BackgroundTask<Boolean>() {

                    @Override
                    public Boolean loadData() {
                        // loadData's Boolean reaches onResult as exists: true means the main
                        // archive needs no download.
                        startTime = SystemClock.elapsedRealtime();
                        if (mainDownloader.getExtras().getInt("operation_type") == 1000) {
                            if (apk != null) {
                                if (context != null) {
                                    File saveDir = new File(context.getFilesDir(), "micro");
                                    if (!saveDir.exists()) {
                                        saveDir.mkdirs();
                                    }
                                    // Written so isLocalGameReady can later rebuild the resource
                                    // list without network data.
                                    SerializableUtil.out(apk, new File(saveDir, "game_res_list"));
                                }
                                // Calculate total size
                                downloadedBytes.set(0);
                                totalBytes.set(0);
                                totalBytes.addAndGet(mainResSize);

                                if (apk.getPatchResList() != null) {
                                    for (GameApk.PatchRes patchRes : apk.getPatchResList()) {
                                        if (!TextUtils.isEmpty(patchRes.getUrl()))  {
                                            // A loader that returns null is skipped and gets no
                                            // entry in patchLists, so decompress does no work for
                                            // that operation. Its readiness flag then stays unset
                                            // unless an earlier run set it.
                                            PatchLoader loader = loaderRegistry.getLoader(patchRes.getOperation());
                                            List<PatchBean> patchList = loader.loadPatches(context, patchRes.getUrl(),patchRes.isPre());
                                            if (patchList == null) {
                                                YikeLog.debug("ResDownloader", "patch error");
                                                continue;
                                            }
                                            // Get all fragment information
                                            patchLists.put(patchRes.getOperation(), patchList);
                                            long patchTotalSize = loader.getTotalSize();
                                            totalBytes.addAndGet(patchTotalSize);
                                            YikeLog.debug("ResDownloader", "Operation: " + patchRes.getOperation() + " patchLists: " + patchList.size() + " patchTotalSize: " + patchTotalSize);
                                        }
                                    }
                                }
                            }
                            // The archive counts as present if the downloader reports it complete
                            // or the flag under its getSavePath() value is true; decompress sets
                            // such a flag under its md5 argument after a successful extraction.
                            return mainDownloader.isCompleted() || SharedPrefs.getBoolean(mainDownloader.getSavePath());
                        } else {
                            return mainDownloader.isCompleted();
                        }
                    }

                    @Override
                    public void onResult(Boolean exists) {
                        // Working state is entered in both branches, so network changes and pauses
                        // take effect from here on.
                        state = 1;
                        if (exists) {
                            if (mainDownloader.getExtras().getInt("operation_type") == 1000) {
                                // Count the main resource as already downloaded
                                downloadedBytes.addAndGet(mainResSize);
                                // isError false means a storage shortfall found later is reported
                                // as error 1008 rather than 1007. isBackground false runs the
                                // patch stage before extraction.
                                decompressAsync(mainDownloader.getUrl(), mainDownloader.getSavePath(), false, false);
                            }
                        } else {
                            // Main archive missing: the download starts only if the estimator
                            // allows it; otherwise it waits for resume or a NetworkObserver
                            // change.
                            if (adjuster != null) {
                                adjuster.startAdjustSpeed(selectStrategy(context));
                            }

                            YikeLog.debug("DownloadEstimator", "setDownloadStarted: " + true);
                            estimator.mIsDownloadStarted = true;
                            if (estimator.shouldDownload()) {
                                YikeLog.debug("ResDownloader", "AUTO START ALLOWED");
                                if (listener != null) {
                                    ((DownloadStatusListener) listener).onAutoStart();
                                }
                                
                                mainDownloader.start();
                                markDownloadStarted();
                            } else {
                                YikeLog.debug("ResDownloader", "AUTO START NOT ALLOWED");
                            }
                        }
                    }
                }.execute();
            }
                }
            };
    /**
     * Drops any pending startRunnable so the job cannot restart, stops all downloaders and reports
     * completion with an empty bundle.
     */
    @Override
    public void onRequestDownNowComplete() {
        AppExecutors2.MainThreadExecutor mainThreadExecutor = AppExecutors2.getMainThreadExecutor();
        mainThreadExecutor.mainHandler.removeCallbacks(startRunnable);
        stop();
        Bundle bundle = new Bundle();
        ((DownloadStatusListener) listener).onComplete(bundle);
    }

    /**
     * Manual start: the first call also persists "manual_download". resumeDownload either starts
     * the job at once or restarts idle downloaders.
     */
    @Override
    public void resume() {
        if (!autoStartPending) {
            autoStartPending = true;
            SharedPrefs.putBoolean("manual_download", true);
        }

        YikeLog.debug("ResDownloader", "resume");
        YikeLog.debug("DownloadEstimator", "ManualStart");
        estimator.mManualState = 1;
        resumeDownload();
    }

    /**
     * Manual pause recorded in the estimator before every active downloader is paused.
     */
    @Override
    public void pause() {
        YikeLog.debug("ResDownloader", "pause");
        YikeLog.debug("DownloadEstimator", "manualPause");
        estimator.mManualState = 2;
        pauseDownloads();
    }

    /**
     * Runs extraction alone when YiKeUtil.isGoClear is set. isBackground true skips the patch
     * stage, and clearing the flag first keeps one trigger from unpacking twice.
     */
    @Override
    public void cancel() {
        YikeLog.debug("ResDownloader", "onActivityOnResume");
        // Decompress once the activity returns to the foreground
        if (YiKeUtil.isGoClear && mainDownloader != null) {
            YiKeUtil.isGoClear = false;
            decompressAsync(mainDownloader.getUrl(), mainDownloader.getSavePath(), false, true);
        }
    }

    /**
     * Goes through the auto-download rules, so this may do nothing, wait, or start a timer.
     */
    @Override
    public void start() {
        scheduleDownload(false);
    }

    @Override
    public void stop() {
        // State 4 makes the patch loop break at its next check. The pool is paused and cleared and
        // the worker unparked so it sees that state; once the patch stage exists, the main
        // downloader is not paused here.
        YikeLog.debug("ResDownloader", "ResDownloader stop");
        state = 4;
        if (patchDownloaders != null) {
            for (Downloader downloader : patchDownloaders.values()) {
                if (downloader != null) {
                    downloader.pause();
                }
            }
            patchDownloaders.clear();
            LockSupport.unpark(workerThread);
        } else if (mainDownloader != null) {
            mainDownloader.pause();
        }
    }

    /**
     * Quits the adjuster's looper and clears the loaded patch lists; decompress calls this after a
     * successful completion.
     */
    @Override
    public void release() {
        YikeLog.debug("ResDownloader", "ResDownloader release");

        if (adjuster != null) {
            Handler handler = adjuster.handler;
            if (handler != null) {
                handler.getLooper().quit();
                adjuster.handler = null;
            }
            adjuster.adjusting = false;
        }

        if (patchLists != null) {
            patchLists.clear();
        }

    }

    /**
     * Owns both streams: the input stream passed in is closed in finally even on the early return.
     * An existing file is kept when its length equals the stream's available() count; otherwise it
     * is deleted and rewritten.
     */
    public final void writeAssetFile(InputStream zipInputStream, String assetsDir, String dirPath, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            File dir = new File(assetsDir, dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);

            if (file.exists()) {
                if (file.length() == zipInputStream.available()) {
                    return;
                } else {
                    file.delete();
                }
            }

            fos = new FileOutputStream(file);
            // Maintain a default 1M cache stream
            byte[] buffer = new byte[1 << 20];
            int length;
            while ((length = zipInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }

        } finally {
            closeQuietly(zipInputStream);
            closeQuietly(fos);
        }
    }

    /**
     * Same keep-or-rewrite rule and stream ownership as writeAssetFile, but every file goes into
     * one flat library folder under its bare name.
     */
    public final void writeLibFile(Context context, InputStream zipInputStream, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            String libDirPath;
            if (!TextUtils.isEmpty(libDir)) {
                libDirPath = libDir;
            } else {
                libDirPath = new File(context.getFilesDir().getParentFile(), "yike/app_lib").getAbsolutePath();
            }
            File dir = new File(libDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);

            if (file.exists()) {
                if (file.length() == zipInputStream.available()) {
                    return;
                } else {
                    file.delete();
                }
            }

            fos = new FileOutputStream(file);
            // Maintain a default 1M cache stream
            byte[] buffer = new byte[1 << 20];
            int length;
            while ((length = zipInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        } finally {
            closeQuietly(zipInputStream);
            closeQuietly(fos);
        }
    }

    /**
     * Close failures are printed, not thrown, so a failing close on the input stream in a finally
     * block does not stop the output stream from being closed.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The second value is total size divided by 60000 as an int; for example 120,000,000 bytes
     * gives 2000.
     */
    public final void reportEvent(String eventName, Downloader downloader) {
        Bundle bundle = BundleFactory.speedBundle(downloader.getProgress(), (int) (downloader.getTotalSize() / 1000 / 60));
        EventTrack.event(eventName, bundle);
    }

    /**
     * Gets the file name from the full path
     *
     * @param filePath The full file path
     * @return File name, returns an empty string if empty
     */
    public final String getFileNameFromPath(String filePath) {
        // Takes the text after the last '/', or after the last '\\' when there is no '/'. For
        // example "lib/arm64-v8a/libx.so" gives "libx.so", "name" comes back whole, and "a/b/"
        // gives "", which decompress treats as a fatal entry name.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        int lastSlash = filePath.lastIndexOf('/');
        if (lastSlash == -1 || lastSlash >= filePath.length()) {
            lastSlash = filePath.lastIndexOf('\\');
            if (lastSlash == -1 || lastSlash >= filePath.length()) {
                return filePath;
            }
        }

        return filePath.substring(lastSlash + 1);
    }

    /**
     * While the patch stage exists, returns the progress of whichever pool entry iteration yields
     * first, or 0 for an empty pool; before that it uses the main downloader.
     */
    @Override
    public int getProgress() {
        if (patchDownloaders != null) {
            for (Downloader downloader : patchDownloaders.values()) {
                if (downloader == null) return 0;
                return downloader.getProgress();
            }
        } else {
            if (mainDownloader == null) {
                return 0;
            }
            return mainDownloader.getProgress();
        }
        return 0;
    }

    /**
     * Integer percent of the combined job; for example 325 of 650 bytes gives 50. totalBytes of 0
     * returns 0 to avoid dividing by zero.
     */
    public int getProgressPercent() {
        if (totalBytes.get() == 0) {
            return 0;
        }
        return (int) (downloadedBytes.get() * 100 / totalBytes.get());
    }

    @Override
    public long getTotalBytes() {
        return totalBytes.get();
    }

    @Override
    public long getDownloadedBytes() {
        return downloadedBytes.get();
    }

    /**
     * Attached to a big WyTxPatchBean's DownloadTask in place of md5 verification, carrying the
     * bean and the enclosing instance.
     */
    public class BigPatchHolder implements PatchHolder {
        public final LocalGameConfig outer = LocalGameConfig.this;
        public final WyTxPatchBean bean;
        public BigPatchHolder(WyTxPatchBean b) {
            this.bean = b;
        }
    }

    /**
     * One per downloader. It turns that downloader's running byte count into deltas added to the
     * shared downloadedBytes and routes success by operation: 1000 is the main archive, anything
     * else a patch fragment.
     */
    public class PatchDownloadListener implements Downloader.DownloaderListener {
        public final String url;
        public final String savePath;
        public final String md5;
        public final int operation;
        public long lastBytes;
        public float lastPercent;

        public PatchDownloadListener(String url, String savePath, String md5, int operation) {
            this.url = url;
            this.savePath = savePath;
            this.md5 = md5;
            this.operation = operation;
        }

        @Override
        public void onBuffering(int percent, long bytes) {
            ((DownloadStatusListener) listener).onBuffering(percent, bytes);
        }

        /**
         * Only the main archive's listener has a URL equal to the main downloader's file name, so
         * patch starts send no event.
         */
        @Override
        public void onStart() {
            // Checking Micro Resource Downloads
            if (url.equalsIgnoreCase(mainDownloader.getFileName())) {
                // Record Micro Resource Download Start Successfully Reporting
                EventTrack.event("download_start_success");
            }
        }

        /**
         * Counts and reports progress only when antiShake passes and a total is known; otherwise
         * the delta is counted only for downloadState 100. A skipped call leaves lastBytes
         * unchanged, so the next counted call still adds the whole gap, e.g. lastBytes 1000 and
         * bytes 3000 adds 2000.
         */
        @Override
        public void onProgress(int downloadState, long bytes) {
            YikeLog.debug("ResDownloader", "mOperation: " + operation+ " mTotalSize=" + totalBytes + " mUseSize=" + downloadedBytes);
            if (FastClickUtils.antiShake() && listener != null && totalBytes.get() != 0) {
                // lastBytes starts at 0, so the first counted call adds everything this downloader
                // has reported so far.
                long grow = bytes - lastBytes;
                lastBytes = bytes;
                float perratm = downloadedBytes.addAndGet(grow);
                float progress = perratm * 100 / totalBytes.get();
                // Rounds to two decimals and caps at 100: 123 of 650 bytes gives 18.923..., then
                // 1892.3, rounded 1892, shown as 18.92.
                float result = Math.round(progress * 100) / 100f;
                float percentage = (result > 100 ? 100 : result) ;
                YikeLog.debug("ResDownloader", "mOperation: " + operation+ " mTotalSize=" + totalBytes + " mUseSize=" + downloadedBytes + " progress=" + progress);
                // Listener updates and milestone checks happen only when the shown percentage
                // changed.
                if (lastPercent != percentage) {
                    int downloadPercent = getProgressPercent();
                    int tempProgressMilestones = progressMilestones;
                    // The bands form an else-if chain, so one call sends at most one event. A jump
                    // from 10% to 45% sends only the forty event, and twenty is never sent unless
                    // a later call lands between 20 and 39.
                    if ((tempProgressMilestones & 1) == 0 && downloadPercent >= 20 && downloadPercent < 40) {
                        progressMilestones |= 1;

                        // Event data comes from the first non-null pooled patch downloader, or
                        // from the main downloader before the patch stage exists.
                        if (patchDownloaders != null) {
                            for (Downloader downloader : patchDownloaders.values()) {
                                if (downloader != null) {
                                    reportEvent("download_twenty", downloader);
                                    break;
                                }
                            }
                        } else if (mainDownloader != null) {
                            reportEvent("download_twenty", mainDownloader);
                        }

                    } else if ((tempProgressMilestones & (1 << 4)) == 0 && downloadPercent >= 40 && downloadPercent < 60) {
                        progressMilestones |= (1 << 4);

                        if (patchDownloaders != null) {
                            for (Downloader downloader : patchDownloaders.values()) {
                                if (downloader != null) {
                                    reportEvent("download_forty", downloader);
                                    break;
                                }
                            }
                        } else if (mainDownloader != null) {
                            reportEvent("download_forty", mainDownloader);
                        }
                    } else if ((tempProgressMilestones & (1 << 8)) == 0 && downloadPercent >= 60 && downloadPercent < 80) {
                        progressMilestones |= (1 << 8);

                        if (patchDownloaders != null) {
                            for (Downloader downloader : patchDownloaders.values()) {
                                if (downloader != null) {
                                    reportEvent("download_sixty", downloader);
                                    break;
                                }
                            }
                        } else if (mainDownloader != null) {
                            reportEvent("download_sixty", mainDownloader);

                        }
                    } else if ((tempProgressMilestones & (1 << 12)) == 0 && downloadPercent >= 80 && downloadPercent < 100) {
                        progressMilestones |= (1 << 12);

                        if (patchDownloaders != null) {
                            for (Downloader downloader : patchDownloaders.values()) {
                                if (downloader != null) {
                                    reportEvent("download_eighty", downloader);
                                    break;
                                }
                            }
                        } else if (mainDownloader != null) {
                            reportEvent("download_eighty", mainDownloader);
                        }
                    }

                    ((DownloadStatusListener) listener).onProgressPercent(percentage);
                    lastPercent = percentage;
                }
            } else {
                if (downloadState == 100) {
                    long grow = bytes - lastBytes;
                    lastBytes = bytes;
                    downloadedBytes.addAndGet(grow);
                }
            }
        }

        @Override
        public void onPaused() {
            if (listener != null) {
                ((DownloadStatusListener) listener).onPaused();
            }
        }

        @Override
        public void onFailed(int errorCode, String message) {
            // compareAndSet ensures that several patch downloads failing together pause the
            // download and report only once. Paused, the patch worker waits and keeps its
            // downloaders, so resume carries on with the failed patch and the ones after it.
            if (failed.compareAndSet(false, true)) {
                pauseDownloads();
                if (listener != null) {
                    ((DownloadStatusListener) listener).onError(errorCode, message);
                }

                // Micro download run failed
                if (errorCode == 1005 || errorCode == 1006) {
                    // Codes 1005 and 1006 are counted as start failures and all others as download
                    // failures, and each first failure also sends app_error with reason 203.
                    EventTrack.event("download_start_fail", BundleFactory.reasonBundle(errorCode));
                } else {
                    EventTrack.event("download_fail", BundleFactory.reasonBundle(errorCode));
                }

                EventTrack.event("app_error", BundleFactory.reasonBundle(203));
            }
        }

        /**
         * The main archive goes to extraction with isError true, so a storage shortfall is
         * reported as 1007. A patch frees its pool slot by URL and wakes the worker only in
         * working state; while paused, resumeDownload does the waking.
         */
        @Override
        public void onSuccess() {
            YikeLog.debug("ResDownloader", "onSuccess " + savePath + " " + md5 + " " + operation);
            if (operation == 1000) {
                decompressAsync(savePath, md5, true, false);
            } else {
                if (remainingTasks != null) {
                    remainingTasks.decrementAndGet();
                }
                if (patchDownloaders != null) {
                    patchDownloaders.remove(url);

                    if (state == 1) {
                        LockSupport.unpark(workerThread);
                        YikeLog.debug("ResDownloader", "unpark Patch Thread: " + remainingTasks.get());
                    }
                }
            }
        }


    }

    /**
     * Forwards adjuster info bundles to the listener; stop and speed-change callbacks do nothing.
     */
    public class AdjusterListener implements DownloadAdjuster.AdjusterCallback {

        @Override
        public void onStopped() {
        }

        @Override
        public void onAdjustInfo(Bundle bundle) {
            if (listener != null) {
                ((DownloadStatusListener) listener).onInfo(bundle);
            }
        }

        @Override
        public void onSpeedChanged() {
        }

    }

    @Override
    public DownloadAdjuster.AdjusterCallback createAdjusterCallback() {
        return new AdjusterListener();
    }

    /**
     * Re-evaluates auto download on each connectivity change once the job is active, resuming or
     * pausing everything as the estimator decides.
     */
    public class NetworkObserver implements ConnectListener {
        @Override
        public void onConnectChange(int netType) {
            YikeLog.debug("ResDownloader", "NetworkObserver: netType=" + netType);

            // netType 2 means mobile data. netType 0 (no network) updates that flag and changes
            // nothing else.
            estimator.setMobileNetNow(netType == 2);

            if (netType == 0) {
                return;
            }

            // Before startRunnable's task sets state 1, or after stop, only the mobile-data flag
            // above changes.
            if (!isActive(LocalGameConfig.this)) {
                return;
            }

            if (estimator.shouldDownload()) {
                YikeLog.debug("ResDownloader", "NetworkObserver: START");
                resumeDownload();

                if (listener != null) {
                    ((DownloadStatusListener) listener).onResumed();
                }
            } else {
                YikeLog.debug("ResDownloader", "NetworkObserver: PAUSE");
                pauseDownloads();
                if (listener != null) {
                    ((DownloadStatusListener) listener).onPaused();
                }
            }
        }
    }

    @Override
    public ConnectListener createNetworkCallback() {
        return new NetworkObserver();
    }

    /**
     * Mirrors getProgress: the first pooled patch downloader in iteration order, or the main one
     * before the patch stage; an idle downloader gives 0.
     */
    @Override
    public int getRealSpeedKbps() {
        if (patchDownloaders != null) {
            for (Downloader downloader : patchDownloaders.values()) {
                if (downloader == null || !downloader.isDownloading()) return 0;
                int realSpeed = downloader.getRealSpeedKbps();
                YikeLog.debug("ResDownloader", "patch speed: " + realSpeed + "kbps");
                return realSpeed;
            }
        } else {
            if (mainDownloader == null || !mainDownloader.isDownloading()) {
                return 0;
            }
            int mainRealSpeed = mainDownloader.getRealSpeedKbps();
            YikeLog.debug("ResDownloader", "main speed: " + mainRealSpeed + "kbps");
            return mainRealSpeed;
        }

        return 0;
    }

    // ======================== Status Handling ========================
    public final void resumeDownload() {
        if (!downloadStarted) {
            // Initialization has not run yet, start it right away
            scheduleDownload(true);
        } else if (patchDownloaders != null) {
            state = 1;
            for (Downloader downloader : patchDownloaders.values()) {
                if (downloader != null && !downloader.isDownloading()) {
                    downloader.start();
                }
            }
            LockSupport.unpark(workerThread);
        } else if (mainDownloader != null && !mainDownloader.isDownloading()) {
            state = 1;
            mainDownloader.start();
        }

        if (adjuster != null) {
            adjuster.adjusting = true;
        }

        failed.set(false);
        EventTrack.event("download_resume");
    }

    /**
     * State 3 makes the patch loop park before taking its next fragment; downloaders already in
     * the pool are paused here.
     */
    public final void pauseDownloads() {
        // Suspension task
        state = 3;
        if (patchDownloaders != null) {
            for (Downloader downloader : patchDownloaders.values()) {
                if (downloader != null) {
                    downloader.pause();
                }
            }
        } else if (mainDownloader != null) {
            mainDownloader.pause();
        }
        if (adjuster != null) {
            adjuster.adjusting = false;
        }
        // Elapsed minutes come from milliseconds divided by 60000; for example 150,000 ms gives 2.
        EventTrack.event("download_pause", BundleFactory.progressBundle(1, getProgressPercent(), (int) (getElapsedTime()/1000/60) , getProgress()));
    }

    /**
     * With forceDownloadNow, the timer is stopped and startRunnable posted with no delay.
     * Otherwise auto download must be enabled, the natural wait must have passed, and the config
     * type must be non-zero before startRunnable is posted after waitSec seconds.
     */
    public final void scheduleDownload(boolean forceDownloadNow) {
        int delayMillis = 0;
        if (forceDownloadNow) {
            YikeLog.debug("ResDownloader", "Download Now");
            stopTimeTask();
        } else {
            // Abort the download task if disabled
            if (autoDownloadDisabled) {
                YikeLog.debug("ResDownloader", "Disable Automatic Download");
                return;
            }
            DownloadInfo.AutoDownload autoDownload = getAutoDownloadConfig();
            // Wait until the configured natural time has passed
            if (autoDownload != null && autoDownload.getNaturalMin() != 0 && !manualDownload) {
                int naturalMin = autoDownload.getNaturalMin();
                YikeLog.debug("ResDownloader", "naturalMin: " + naturalMin + " minute");
                long currentTime = SystemClock.elapsedRealtime();
                long currentTimeMillis = System.currentTimeMillis();
                // If startElapsedRealTime is not 0, calculate whether the elapsed time satisfies the condition against startElapsedRealTime
                if (startElapsedRealTime != 0 && currentTime - startElapsedRealTime < naturalMin * 60 * 1000L) {
                    YikeLog.debug("ResDownloader", "Non conformance ElapsedRealtime ");
                    startTimeTask();
                    return;
                }
                // If startCurrentTime is not 0, calculate whether the elapsed time between currentTime and startCurrentTime satisfies the conditions
                if (startCurrentTime != 0 && currentTimeMillis - startCurrentTime < naturalMin * 60 * 1000L) {
                    YikeLog.debug("ResDownloader", "Non conformance CurrentTimeMillis ");
                    startTimeTask();
                    return;
                }
                stopTimeTask();
            }

            // Calculate download delays based on network configurations
            if (autoDownload == null || autoDownload.getType() == 0) {
                YikeLog.debug("ResDownloader", "NetConfig Disable Automatic Download");
                return;
            } else {
                int waitSec = autoDownload.getWaitSec();
                // For example waitSec 30 gives 30,000 ms, and a negative waitSec gives 0.
                delayMillis = Math.max(0, waitSec * 1000);
                YikeLog.debug("ResDownloader", "Download daley : " + delayMillis);
            }
        }
        AppExecutors2.MainThreadExecutor mainThreadExecutor = AppExecutors2.getMainThreadExecutor();
        // Removing the pending runnable first leaves at most one scheduled start.
        mainThreadExecutor.mainHandler.removeCallbacks(startRunnable);
        AppExecutors2.getMainThreadExecutor().executeDelayed(startRunnable, delayMillis);
    }

    /**
     * The listener notice goes out immediately, and the work runs on the disk executor; that
     * thread becomes workerThread when decompress starts the patch stage.
     */
    public final void decompressAsync(final String savePath, final String md5, final boolean isError, final boolean isBackground) {
        if (listener != null) {
            ((DownloadStatusListener) listener).onNotice("正在解压资源");
        }

        AppExecutors2.getDiskExecutor().execute(() -> decompress(isBackground, savePath, md5, isError));
    }

    /**
     * Unless isBackground, first runs the patch stage: for each patch resource it dispatches
     * fragments into a bounded pool and waits for them. Then it extracts the main archive if
     * present and reports completion when extraction succeeded or was already done.
     */
    private void decompress(boolean isBackground, String savePath, String md5, boolean isError) {
        if (context == null) {
            return;
        }
        YikeLog.debug("ResDownloader", "Start decompressing");

        if (!isBackground) {
            YikeLog.debug("ResDownloader", "onPatchTask");
            if (apk != null && apk.getPatchResList() != null) {
                // A fresh pool per call; recording the current thread lets callbacks on other
                // threads unpark exactly this loop.
                patchDownloaders = new ConcurrentHashMap<>();
                workerThread = Thread.currentThread();
                Iterator<PatchBean> iterator;
                for (GameApk.PatchRes patchRes : apk.getPatchResList()) {
                    if (patchRes.isEnableMultiThread()) {
                        maxThreadNum = 10;
                    } else {
                        maxThreadNum = 1;
                    }
                    YikeLog.debug("ResDownloader", "singleOrMultiThreadTask operation: " + patchRes.getOperation());
                    // Handle a single fragmented download
                    List<PatchBean> patchList = patchLists.get(patchRes.getOperation());
                    if (patchList != null) {
                        // Counts fragments of this operation not yet finished; onSuccess and the
                        // present-file branch below decrement it, and a failed download does not.
                        remainingTasks = new AtomicInteger(patchList.size());
                        YikeLog.debug("ResDownloader", "mDownloadTaskCount Total: " + remainingTasks.get());
                        iterator = patchList.iterator();
                        // Set when this operation is cancelled or fails, which skips waiting for its tasks
                        boolean aborted = false;
                        while (iterator.hasNext()) {
                            // A paused loop parks until resumeDownload, stop or onSuccess unparks
                            // it; stop sets state 4, which ends this operation's work without the
                            // wait stage.
                            if (state == 3) {
                                YikeLog.debug("ResDownloader", "Patch Task Pause");
                                LockSupport.park();
                            } else if (state == 4) {
                                YikeLog.debug("ResDownloader", "Patch Task Cancel1");
                                aborted = true;
                                break;
                            }

                            // A full pool parks the loop until onSuccess removes an entry and
                            // unparks it; for example with maxThreadNum 10 the eleventh fragment
                            // waits for one of the first ten to finish.
                            if (patchDownloaders.size() >= maxThreadNum) {
                                LockSupport.park();
                                YikeLog.debug("ResDownloader", "park Patch Thread");
                                continue;
                            }

                            PatchBean patch = iterator.next();
                            // Removing the fragment from the list stored in patchLists means a
                            // later decompress call only sees fragments not yet taken.
                            iterator.remove();
                            File patchFile = new File(patch.getSavePath());
                            // Download fragments if the file is not the right size
                            if (patch.getFileSize() != patchFile.length()) {

                                String url = patch.getUrl();
                                String parentDir = new File(patch.getSavePath()).getParent();
                                String fileName = getFileNameFromPath(patch.getSavePath());
                                DownloadTask patchDownloader = new DownloadTask(patch.getFileMd5(), url, parentDir, fileName, patch.getFileMd5());
                                patchDownloader.knownLength = patch.getFileSize();
                                patchDownloader.rateCounter = stateHolder.scheduler;
                                // Big WyTx fragments carry a BigPatchHolder; all other fragments
                                // get md5 verification instead.
                                if (patch instanceof WyTxPatchBean) {
                                    WyTxPatchBean wBean = (WyTxPatchBean) patch;
                                    if (wBean.isBig()) {
                                        patchDownloader.patchTask = new BigPatchHolder(wBean);
                                    } else {
                                        patchDownloader.verifyMd5 = true;
                                    }
                                } else {
                                    patchDownloader.verifyMd5 = true;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putInt("operation_type", patchRes.getOperation());
                                patchDownloader.extras = bundle;
                                // Exactly one listener per fragment, carrying this operation code
                                // so onSuccess treats it as a patch. The pool is keyed by URL,
                                // which is also how onSuccess removes it.
                                patchDownloader.listeners.clear();
                                patchDownloader.listeners.add(new PatchDownloadListener(url, patchFile.getAbsolutePath(), patch.getFileMd5(), patchRes.getOperation()));
                                patchDownloaders.put(url, patchDownloader);
                                patchDownloader.start();


                                YikeLog.debug("ResDownloader", "singleOrMultiThreadTask mMaxThreadNum: " + maxThreadNum + " resUrl: " + url);

                            } else {
                                // If there is already a file, it is unzipped
                                if (patchRes.getOperation() == 1002) {
                                    WyTxPatchBean bean = (WyTxPatchBean) patch;
                                    if (bean.isBig()) {
                                        PatchManager loader = (PatchManager) loaderRegistry.getLoader(1002);
                                        boolean result = loader.writeSmallPatches(bean.getSavePath(), bean.getSmallPatchNameList());
                                        if (!result) {
                                            YikeLog.debug("ResDownloader", "示例游戏big patch解压失败");
                                            aborted = true;
                                            break;
                                        }

                                    }
                                }
                                YikeLog.debug("ResDownloader", "Current Task Total: " + remainingTasks.get());
                                // A fragment already on disk counts as downloaded and finished
                                // right away, without going through the pool.
                                downloadedBytes.addAndGet(patch.getFileSize());
                                remainingTasks.decrementAndGet();
                            }
                        }

                        // After dispatch the loop waits, parked, until onSuccess brings the count
                        // to zero or stop sets state 4. Because failures do not decrement, a
                        // failed fragment keeps it parked until resume restarts that download.
                        if (!aborted && remainingTasks != null) {
                            StringBuilder builder = new StringBuilder();
                            String mTaskEnd = "Task End: ";
                            do {
                                YikeLog.debug("ResDownloader", builder.append(mTaskEnd).append(remainingTasks.get()).toString());
                                if (remainingTasks.get() <= 0) {
                                    PatchLoader loader = loaderRegistry.getLoader(patchRes.getOperation());
                                    if (loader.isAvailable(context)) {
                                        // The flag key is the operation number as text, e.g.
                                        // "1002", and isLocalGameReady requires it for every patch
                                        // resource.
                                        SharedPrefs.putBoolean(String.valueOf(patchRes.getOperation()), true);
                                    }
                                    break;
                                }

                                if (state == 4) {
                                    // The current download task is aborted
                                    YikeLog.debug("ResDownloader", "Patch Task Cancel2");
                                    break;
                                } else {
                                    // Current waiting download fragment status
                                    LockSupport.park();
                                    builder = new StringBuilder();
                                    mTaskEnd = "Waiting for task : ";
                                }
                            } while (true);

                        }
                    }
                }
            }


            // No error report showed both downloads ended
            if (!failed.get()) {
                // Report download completion
                if (mainDownloader != null) {
                    // A stored launch count of 0 is reported as 1. time_min is the main total size
                    // divided by 60000 and speed_kbps is getProgress(), both as computed here.
                    int micro_launch_count = YiKeProperties.getInt("micro_launch_count");

                    int downloadedTimes = (int) (mainDownloader.getTotalSize() / 1000 / 60);
                    int realSpeedKbps = getProgress();
                    if (micro_launch_count == 0) {
                        micro_launch_count = 1;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("time_min", downloadedTimes);
                    bundle.putInt("speed_kbps", realSpeedKbps);
                    bundle.putInt("count", micro_launch_count);
                    EventTrack.event("download_completed", bundle);
                }

                if (listener != null) {
                    ((DownloadStatusListener) listener).onProgressPercent(100F);
                }
            }

        }

        File resFile = new File(savePath);
        long needSize = 0;
        // Preset to true when the archive is already gone and its md5 flag set, so an earlier
        // successful extraction still leads to a completion report without unpacking again.
        boolean result = !isBackground && !resFile.exists() && SharedPrefs.getBoolean(md5);
        if (resFile.exists()) {
            // File size after decompression of estimated resources
            double multiple = 1.3;
            long resourceSize = resFile.length();
            // Extraction is assumed to need 1.3 times the archive size; for example 1,000,000,000
            // bytes requires 1,300,000,000 free.
            needSize = (long) (resourceSize * multiple);
            // If the space is predicted to be insufficient, notify and skip decompression
            if (checkStorage(isError, needSize)) {
                YikeLog.debug("ResDownloader", "Decompress the resources and pre judge that the space is insufficient");
            } else {
                try (ZipFile zipFile = new ZipFile(resFile)) {
                    // First pass gathers ABI folder names from entries starting with "lib":
                    // "lib/arm64-v8a/libx.so" yields "arm64-v8a" from between the first and last
                    // '/', while "lib/x.so" has only one '/' and is skipped.
                    Set<String> libSet = new HashSet<>();
                    Enumeration<? extends ZipEntry> zipEntrys = zipFile.entries();
                    while (zipEntrys.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) zipEntrys.nextElement();
                        if (!TextUtils.isEmpty(entry.getName()) && entry.getName().startsWith("lib")) {
                            int i = entry.getName().indexOf('/');
                            int lastIndexOf = entry.getName().lastIndexOf('/');
                            if (i != -1 && lastIndexOf != -1 && i != lastIndexOf) {
                                String substring = entry.getName().substring(i + 1, lastIndexOf);
                                libSet.add(substring);
                            }
                        }
                    }

                    boolean assetExists = false;
                    String abi = SystemUtils.getAbi();
                    // If the archive has no folder for the device ABI, an arbitrary one from the
                    // set is used; with no library folders at all the device ABI is kept.
                    if (libSet.size() == 0) {
                        YikeLog.debug("ResDownloader", "No Lib");
                    } else if (!libSet.contains(abi)) {
                        abi = libSet.iterator().next();
                    }
                    YikeLog.debug("ResDownloader", "abi=" + abi);

                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        YikeLog.debug("ResDownloader", "zipEntry=" + entry.getName());

                        // Remove resource files from zip package to folder
                        if (!TextUtils.isEmpty(entry.getName()) && entry.getName().contains("assets") && entry.getName().endsWith(".apk")) {
                            InputStream inputStream = zipFile.getInputStream(entry);
                            String assetsDir;
                            if (!TextUtils.isEmpty(LocalGameConfig.assetsDir)) {
                                assetsDir = LocalGameConfig.assetsDir;
                            } else {
                                assetsDir = new File(context.getFilesDir().getParentFile(), "yike/app_assets").getAbsolutePath();
                            }
                            writeAssetFile(inputStream, assetsDir, "", "assets_ext.apk");
                            assetExists = true;
                        }
                        // Extract the so files from the zip package into the specified folder
                        else if (!TextUtils.isEmpty(entry.getName()) && entry.getName().contains(abi) && entry.getName().endsWith(".so")) {
                            String libName = getFileNameFromPath(entry.getName());
                            if (TextUtils.isEmpty(libName)) {
                                YikeLog.debug("ResDownloader", "Lost so name, Fatal error, which will cause decompression failure");
                                // The decompression failed, so nothing is marked as done
                                assetExists = false;
                                break;
                            }
                            writeLibFile(context, zipFile.getInputStream(entry), libName);
                        }
                    }

                    // Extraction counts as done only when an assets apk was written. Then the md5
                    // flag is set and the archive deleted; otherwise the archive stays and no flag
                    // is stored.
                    if (assetExists) {
                        SharedPrefs.putBoolean(md5, true);
                        // Delete the apk after unzipping
                        resFile.delete();
                        result = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!checkStorage(true, needSize) && listener != null) {
                        ((DownloadStatusListener) listener).onError(1009, "Resource Exception");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A stopped job reports nothing. Otherwise the stored flags decide between onComplete and
        // error 1009, and the adjuster and loaded lists are released either way.
        if (result) {
            YikeLog.debug("ResDownloader", "postNotice");
            if (state != 4) {
                if (listener != null) {
                    if (isLocalGameReady(context)) {
                        Bundle bundle = new Bundle();
                        ((DownloadStatusListener) listener).onComplete(bundle);
                    } else {
                        ((DownloadStatusListener) listener).onError(1009, "Resource Exception");
                    }
                }
                
                if (adjuster != null) {
                    adjuster.stopAdjuster();
                }
                release();
            }
        }
        YikeLog.debug("ResDownloader", "End decompressing");
    }

    /**
     * Returns true and notifies the listener when the second value from getStorageInfo, reported
     * as the available size, is below needSize. isError true sends 1007 with the formatted size,
     * or "2GB" when formatting is empty; false sends 1008 with both sizes as JSON. Null storage
     * info returns false, so work goes ahead.
     */
    public final boolean checkStorage(boolean isError, long needSize) {
        YikeLog.debug("ResDownloader", "Decompress needSize: " + needSize);

        long[] storageInfo = SystemUtils.getStorageInfo();
        YikeLog.debug("ResDownloader", "storageInfo: " + Arrays.toString(storageInfo));
        if (storageInfo != null && storageInfo[1] < needSize) {
            if (isError) {
                // The player does not have enough space available and displays a friendly reminder
                String formatSize = FileUtils.formatSize(needSize);
                if (TextUtils.isEmpty(formatSize)) {
                    formatSize = "2GB";
                }
                ((DownloadStatusListener) listener).onError(1007, formatSize);

                EventTrack.event("unzip_fail");
            } else {
                try {
                    JSONObject bundle = new JSONObject();
                    bundle.put("availableSize", FileUtils.formatSize(storageInfo[1]));
                    bundle.put("needSize", FileUtils.formatSize(needSize));
                    ((DownloadStatusListener) listener).onError(1008, bundle.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
        return false;
    }


    /**
     * Rebuilds readiness from disk without network data. It reads the serialized resource list and
     * requires the main archive's md5 flag and then a true flag for every patch operation. An
     * unreadable list, or no main flag, gives false, and a list with no patch resources needs only
     * the main flag.
     */
    public static boolean isLocalGameReady(Context context) {
        if (context == null) {
            return false;
        }
        File resDir = new File(context.getFilesDir(), "micro");
        Object apk = SerializableUtil.in(new File(resDir, "game_res_list"));
        if (apk != null) {
            GameApk gameApk = (GameApk) apk;
            YikeLog.debug("ResDownloader", gameApk.toString());
            boolean mainResult = false;
            boolean matched = false;
            if (gameApk.getMainResList() != null) {
                int versionCode = SystemUtils.getVersionCode(context);
                YikeLog.debug("ResDownloader", "checkMainRes versionCode=" + versionCode);
                for (GameApk.MainRes mainRes : gameApk.getMainResList()) {
                    if (versionCode == mainRes.getResVersionCode()) {
                        String mMainResMd5 = mainRes.getResMd5();
                        // The first main resource matching the installed version code decides the
                        // result, even when its flag is false.
                        mainResult = SharedPrefs.getBoolean(mMainResMd5);
                        matched = true;
                        break;
                    }
                }
            }
            // Fall back to the md5 saved from the properties when no main resource matches
            if (!matched) {
                String mMainResMd5 = SharedPrefs.get("cp_res_md5");
                if (!TextUtils.isEmpty(mMainResMd5)) {
                    mainResult = SharedPrefs.getBoolean(mMainResMd5);
                }
            }

            if (mainResult) {
                if (gameApk.getPatchResList() != null) {
                    for (GameApk.PatchRes patchRes : gameApk.getPatchResList()) {
                        boolean patchResult = SharedPrefs.getBoolean(String.valueOf(patchRes.getOperation()));
                        YikeLog.debug("ResDownloader", "checkPatchRes Operation: " + patchRes.getOperation() + " " + patchResult);
                        if (!patchResult) {
                            return false;
                        }
                    }
                }
                return true;
            }
        } else {
            YikeLog.debug("ResDownloader", "isLocalGameReady Read GameApk fail");
        }

        return false;
    }
}
