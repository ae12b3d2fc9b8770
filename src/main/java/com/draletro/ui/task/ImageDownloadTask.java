/*
 * Downloads the image named by the fileUrl entry of a task bundle and saves it to external
 * storage, letting the app's listener take over at each stage. onWork checks the storage
 * permission and requests it through TaskPermissionRequest when it is missing, so that grand can
 * resume. The work then moves from the main thread to the network executor, back to the main
 * thread, onto a save thread and finally to the main thread again. Each dispatchFileTransferAction
 * call returns whether the listener consumed the event, and a consumed event stops the default
 * download, save or toast step.
 */
package com.draletro.ui.task;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.play.api.ActionType;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.ui.media.MediaUtils;
import com.draletro.ui.media.SaveImageTask;
import com.draletro.ui.permission.TaskPermissionRequest;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloadTask extends CloudTaskAdapter {

    /**
     * Set by onWork and reused by grand once permission arrives.
     */
    public String url;

    private void beforeDownload(String fileUrl) {
        // If the listener consumes BEFORE_FILE_DOWNLOAD, no download starts and this task sends no
        // further callback.
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_FILE_DOWNLOAD, fileUrl);
        if (!consume) {
            startDownload(fileUrl);
        }
    }

    private void downloadImage(String fileUrl) {
        String errorMsg = "request error";
        // The emptiness check reads the url field stored by onWork, while the request itself uses
        // fileUrl.
        if (TextUtils.isEmpty(url)) {
            errorMsg = "fileUrl is empty";
        } else {
            // The client is built once and kept in the shared MediaUtils.httpClient. A pool of
            // zero idle connections with a 1 ms keep-alive means connections are not reused, and
            // connect and read each time out after 6 seconds.
            if (MediaUtils.httpClient == null) {
                MediaUtils.httpClient = new OkHttpClient.Builder()
                        .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                        .readTimeout(6000, TimeUnit.MILLISECONDS)
                        .connectTimeout(6000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(MediaUtils.createSslSocketFactory(), MediaUtils.getDefaultTrustManager())
                        .build();
            }
            OkHttpClient client = MediaUtils.httpClient;
            Request request = new Request.Builder().url(fileUrl).get().build();
            Response response = null;
            try {
                // execute runs synchronously, which is why downloadImage is called only from the
                // network executor. A thrown IOException leaves response null, and the message
                // stays request error.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.body() != null) {
                InputStream in = response.body().byteStream();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    response.close();
                }
                if (bitmap != null) {
                    postDownloadSuccess(bitmap);
                    return;
                } else {
                    errorMsg = "Bitmap acquisition failed";
                }
            }
        }
        // Reached for an empty url, a failed request, a missing body or an undecodable stream,
        // each with its own message.
        postDownloadFail(errorMsg);
    }

    private void notifySaveSuccess(File target) {
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_SUCCESS, target.getAbsolutePath());
        if (!consume) {
            MediaUtils.showToast(mActivity, MediaUtils.getStringByName("lp_image_save_success"), Toast.LENGTH_LONG);
        }
    }

    private void notifySaveFailed(String msg) {
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.AFTER_FILE_SAVED_TO_ALBUM_FAIL, msg);
        if (!consume) {
            MediaUtils.showToast(mActivity, MediaUtils.getStringByName("lp_image_save_fail"), Toast.LENGTH_LONG);
        }
    }

    private void saveBitmapToAlbum(Bitmap bitmap) {
        // An unconsumed FILE_DOWNLOAD_SUCCESS saves the bitmap on a new thread into a DCIM folder
        // inside the public DCIM directory. The callback reports back through postSaveSuccess or
        // postSaveFail.
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_SUCCESS, bitmap);
        if (!consume) {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File savedir = new File(dcim, "DCIM");
            ImageDownloadCallback callback = new ImageDownloadCallback(this);
            new Thread(new SaveImageTask(mActivity, savedir.getAbsolutePath(), "light", bitmap, true, callback)).start();
        }
    }

    public final void postDownloadSuccess(Bitmap target) {
        VIULogger.water(3, TAG, "postDownloadSuccess");
        AppExecutors.mainThread().execute(() -> {
            saveBitmapToAlbum(target);
        });
    }

    public final void postPrepare(String fileUrl) {
        VIULogger.water(3, TAG, "postPre");
        AppExecutors.mainThread().execute(() -> {
            beforeDownload(fileUrl);
        });
    }

    public final void startDownload(String fileUrl) {
        AppExecutors.networkIO().execute(() -> {
            downloadImage(fileUrl);
        });
    }

    public final void postDownloadFail(String msg) {
        VIULogger.water(3, TAG, "postDownloadFail: " + msg);
        AppExecutors.mainThread().execute(() -> {
            // Download failures only reach the listener; no toast is shown here.
            APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_DOWNLOAD_FAIL, msg);
        });
    }

    public final void postSaveSuccess(File target) {
        VIULogger.water(3, TAG, "postSaveSuccess");
        AppExecutors.mainThread().execute(() -> {
            notifySaveSuccess(target);
        });
    }

    public final void postSaveFail(String msg) {
        VIULogger.water(3, TAG, "postSaveFail: " + msg);
        AppExecutors.mainThread().execute(() -> {
            notifySaveFailed(msg);
        });
    }

    @Override
    public void deny(String[] permissions) {
        VIULogger.water(3, TAG, "permission deny: " + Arrays.toString(permissions));
    }

    @Override
    public void grand(String[] permissions) {
        // grand continues only if the write permission is now held, using the url stored by
        // onWork.
        if (!MediaUtils.hasPermission(mActivity, WRITE_EXTERNAL_STORAGE)) {
            VIULogger.water(3, TAG, "permission grand: No permission");
            return;
        }
        postPrepare(url);
    }

    @Override
    public void onWork(Bundle data) {
        url = data.getString("fileUrl");
        VIULogger.water(3, TAG, "fileUrl: " + url);
        // An empty or missing fileUrl ends the task silently, with no failure dispatched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!MediaUtils.hasPermission(mActivity, WRITE_EXTERNAL_STORAGE)) {
            // 沒有權限要重新申請
            VIULogger.water(3, TAG, "DownloadImageTask requestPermissions");
            // Request code 21000002 is shared with the upload task.
            LightPermissionManager.requestOrDispatchPermission(new TaskPermissionRequest(this, new String[]{WRITE_EXTERNAL_STORAGE}, 21000002));
            return;
        }
        postPrepare(url);
    }
}
