/*
 * Delivers the result of a gallery pick or camera capture to the file-chooser callbacks held in
 * static fields on DWebView. process receives the activity result. A result other than RESULT_OK
 * notifies DWebView of a null value. Request code 100 resolves the returned content Uri to a file
 * path through the media store, and 101 uses the path stored earlier with setTakePicUri.
 * handleResponse wraps the path in a file Uri, passes it to whichever callback is set, and clears
 * each callback after use so it fires once.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.Logger;

import java.io.File;
import java.util.Locale;

import wendu.dsbridge.DWebView;

public class ActivityResultManager {

    /**
     * Path of the photo being captured; it must be set before the camera result arrives, because
     * request code 101 returns it as the chosen file.
     */
    private String picTakeUri = null;

    private static ActivityResultManager instance;

    private ActivityResultManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ActivityResultManager getInstance() {
        if (instance == null) {
            instance = new ActivityResultManager();
        }
        return instance;
    }

    public void setTakePicUri(String picTakeUri) {
        this.picTakeUri = picTakeUri;
    }


    public void process(int requestCode, int resultCode, Intent data) {
        Logger.i(String.format(Locale.getDefault(), "onActivityResult(),requestCode:%d,resultCode:%d", requestCode, resultCode));
        //回调取消 resultCode=0
        if (resultCode != Activity.RESULT_OK) {
            DWebView.onReceiveNullValue();
            return;
        }
        //拍照回调的filePath
        String filePath = "";
        //相册回调的filePath
        if (requestCode == 100) {
            // A gallery result with no Intent answers the callbacks with null right away.
            if (data == null) {
                handleResponse(null);
                return;
            }
            Uri albumPicUri = data.getData();
            if (albumPicUri == null) {
                filePath = null;
            }
            try {
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
                // Reads the media store DATA column of the picked Uri to get a file-system path; a
                // null cursor leaves filePath null.
                Cursor cursor = SDKAppManager.getInstance().getContext().getContentResolver().query(albumPicUri, proj, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(proj[0]);
                    filePath = cursor.getString(column_index);
                    cursor.close();
                } else {
                    filePath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleResponse(null);
            }

        } else if (requestCode == 101) {
            // Request codes other than 100 and 101 keep filePath as "", so the callbacks receive
            // null.
            filePath = picTakeUri;
            Logger.i("take pic filePath:" + filePath);
        }
        // Null and empty paths both go out as null.
        if (!TextUtils.isEmpty(filePath)) {
            handleResponse(filePath);
        } else {
            handleResponse(null);
        }
    }

    private void handleResponse(String filePath) {
        String newPath = filePath;
        // A path such as "/sdcard/a.jpg" becomes a file Uri; an empty or null path gives a null
        // Uri.
        Uri filePathUri = TextUtils.isEmpty(newPath) ? null : Uri.fromFile(new File(newPath));
        Logger.i("newPath:" + newPath);
        if (DWebView.valueCallback != null) {
            DWebView.valueCallback.onReceiveValue(filePathUri);
            DWebView.valueCallback = null;
        }
        // This callback takes an array, so a chosen file is wrapped in a one-element array and
        // nothing chosen is sent as null rather than as an empty array.
        if (DWebView.valueCallbackV5 != null) {
            if (filePathUri == null) {
                DWebView.valueCallbackV5.onReceiveValue(null);
            } else {
                DWebView.valueCallbackV5.onReceiveValue(new Uri[]{filePathUri});
            }
            DWebView.valueCallbackV5 = null;
        }

    }
}
