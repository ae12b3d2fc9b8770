/*
 * Enqueues one APK download with DownloadManager and polls its row every 500 ms on the main
 * looper. Each poll turns the row's status into listener calls until the download succeeds or
 * fails. downloadId holds the active download and completed marks success. down() uses them to
 * choose between installing, doing nothing while a download runs, and enqueuing anew. On success
 * the poll opens the package installer for the file with a view intent. A failed or vanished
 * download resets downloadId, so the next down() starts over.
 */
package com.gamesdk.baselibs.network.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.Logger;

/**
 * Downloads an update package through the system DownloadManager (so it can be paused and
 * resumed in the system's download list), polls its progress into the listener and opens the
 * installer when it is done. Calling down() after completion opens the installer again.
 */
public class Downloader {

    private static final long POLL_MS = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String downloadUrl;
    private String downloadVersion;
    private int downloadType;
    private DownloadListener listener;
    /**
     * -1 means no download in flight; set by enqueue and reset to -1 on failure.
     */
    private long downloadId = -1;
    /**
     * Set by the poll on success and never cleared, so every later down() reinstalls instead of
     * downloading.
     */
    private boolean completed;

    public Downloader(Context context, String url, String version) {
        // The application context lets the poll and the install outlive any activity that created
        // this object.
        this.context = context.getApplicationContext();
        this.downloadUrl = url;
        this.downloadVersion = version;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public void setDownloadVersion(String version) {
        this.downloadVersion = version;
    }

    public void setDownloadType(int type) {
        this.downloadType = type;
    }

    public void down() {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A missing service or an empty URL fails at once through onError and starts no poll.
        if (dm == null || TextUtils.isEmpty(downloadUrl)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (completed && downloadId != -1) {
            install(dm);
            return;
        }
        if (downloadId != -1) {
            return; // already running
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            request.setMimeType("application/vnd.android.package-archive");
            // The file goes to the app's external files Downloads folder as package_version.apk;
            // for example package com.x.y and version 2.1 give com.x.y_2.1.apk, and a null version
            // gives the text null.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                    context.getPackageName() + "_" + downloadVersion + ".apk");
            // The system notification stays visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadId = dm.enqueue(request);
            Logger.i("Downloader enqueue id:" + downloadId + ", type:" + downloadType + ", url:" + downloadUrl);
        } catch (Exception e) {
            Logger.e("Downloader enqueue failed: " + e);
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        // The first poll runs after 500 ms; after that the poll reposts itself.
        handler.postDelayed(poll, POLL_MS);
    }

    /**
     * Reads the status and byte counts for downloadId. status stays -1 when the query throws or
     * there is no row for the id, and that case is handled like a failure.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = null;
            int status = -1;
            long done = 0;
            long total = 0;
            try {
                cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }
            } catch (Exception e) {
                Logger.e("Downloader query failed: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            switch (status) {
                // Success stops the polling and opens the installer.
                case DownloadManager.STATUS_SUCCESSFUL:
                    completed = true;
                    if (listener != null) {
                        listener.onComplete();
                    }
                    install(dm);
                    return;
                case DownloadManager.STATUS_FAILED:
                // Failure or a missing row clears downloadId so down() can enqueue again, and
                // stops the polling.
                case -1:
                    downloadId = -1;
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                // Polling continues while paused so progress is reported again once the system
                // resumes the download.
                case DownloadManager.STATUS_PAUSED:
                    if (listener != null) {
                        listener.onPause();
                    }
                    break;
                default:
                    // Pending and running rows report progress only when the total is known;
                    // DownloadManager gives -1 while the size is unknown.
                    if (listener != null && total > 0) {
                        listener.onUpdate(done, total);
                    }
                    break;
            }
            handler.postDelayed(this, POLL_MS);
        }
    };

    /**
     * Opens the downloaded file with the system installer and grants read access to its content
     * URI. Does nothing when the manager has no file for the id; any exception, such as no
     * activity to handle the intent, is only logged.
     */
    private void install(DownloadManager dm) {
        try {
            Uri uri = dm.getUriForDownloadedFile(downloadId);
            if (uri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the context is the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("Downloader install failed: " + e);
        }
    }
}
