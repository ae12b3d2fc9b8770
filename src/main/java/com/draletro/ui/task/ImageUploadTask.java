/*
 * Lets the user pick an album image and uploads it to the address pattern delivered as fileUrl,
 * shrinking files over 2 MB first. onWork stores the pattern and, once the storage permission is
 * held, opens the album on the main thread. The picked image returns through onActivityResult, or
 * a listener that consumed BEFORE_ALBUM_OPEN can hand a path back through sendFileData.
 * uploadImage fills the file name into the pattern and posts putFile to the network executor,
 * whose JSON reply decides between success and failure; both results are handled on the main
 * thread.
 */
package com.draletro.ui.task;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.play.api.ActionType;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.ui.dialog.UploadDialog;
import com.draletro.ui.media.MediaUtils;
import com.draletro.ui.permission.TaskPermissionRequest;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class ImageUploadTask extends CloudTaskAdapter {

    /**
     * Holds a format pattern from onWork; uploadImage replaces it with the formatted URL and
     * putFile clears it, so each upload needs a fresh onWork.
     */
    public String putFileUrl;
    /**
     * Created on first use and then reused; dismissed on success or failure unless the listener
     * consumes the event.
     */
    public UploadDialog progressDialog;

    @Override
    public boolean sendFileData(ActionType type, Object data) {
        if (type == ActionType.BEFORE_ALBUM_OPEN) {
            // String.valueOf turns null data into the text null, which uploadImage rejects as an
            // empty path.
            uploadImage(String.valueOf(data));
            return true;
        }
        return false;
    }

    private void openAlbum() {
        // A consumed BEFORE_ALBUM_OPEN skips the picker; the path can then arrive through
        // sendFileData.
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_ALBUM_OPEN, null);
        if (consume) {
            VIULogger.water(3, TAG, "UploadImageTask SDK No Consumption UPLOAD_IMAGE_GET_FILE");
        } else {
            VIULogger.water(3, TAG, "UploadImageTask SDK Consumption UPLOAD_IMAGE_GET_FILE");
            VIULogger.water(3, TAG, "openAlbum");
            Intent albumIntent = new Intent(Intent.ACTION_PICK);
            albumIntent.setType("image/*");
            // Request code 1801 is matched in onActivityResult.
            mActivity.startActivityForResult(albumIntent, 1801);
        }

    }

    private void putFile(String filePath) {
        try {
            String result = MediaUtils.uploadFile(putFileUrl, filePath);
            VIULogger.water(3, TAG, "result : " + result);
            JSONObject dataJsonObj = new JSONObject(result);
            // A missing retCode reads as 0 with optInt and so counts as success. A reply that is
            // not JSON throws and is reported with the exception's message.
            if (dataJsonObj.optInt("retCode") == 0) {
                postSuccess();
            } else {
                String msg = "Service notification failed, please check the request parameters";
                postFail(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            postFail(e.getMessage());
        } finally {
            // Clearing the pattern in finally means onActivityResult refuses any later result for
            // this task until onWork runs again.
            putFileUrl = null;
        }
    }

    private void notifyUploadSuccess() {
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_UPLOAD_SUCCESS, null);
        if (!consume) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void notifyUploadFail(String msg) {
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_UPLOAD_FAIL, msg);
        if (!consume) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            MediaUtils.showToast(mActivity, MediaUtils.getStringByName("lp_upload_image_fail"), Toast.LENGTH_LONG);
        }
    }

    public final void postOpenAlbum() {
        VIULogger.water(3, TAG, "postGetFile");
        AppExecutors.mainThread().execute(() -> {
            openAlbum();
        });
    }

    private void showProgressDialog(String filePath) {
        // If the listener consumes BEFORE_UPLOAD, no dialog is shown.
        boolean consume = APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.BEFORE_UPLOAD, filePath);
        if (!consume) {
            if (progressDialog == null) {
                // The dialog uses MediaUtils.context when it is set, otherwise appContext, with
                // the LP_CommonDialog style.
                Context mContext = MediaUtils.context == null ? MediaUtils.appContext : MediaUtils.context;
                int styleId = MediaUtils.getStyleId("LP_CommonDialog");
                progressDialog = new UploadDialog(mContext, styleId);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public final void postFail(String msg) {
        VIULogger.water(3, TAG, "postFail: " + msg);
        AppExecutors.mainThread().execute(() -> {
            notifyUploadFail(msg);
        });
    }

    public final void postSuccess() {
        VIULogger.water(3, TAG, "postSuccess");
        AppExecutors.mainThread().execute(() -> {
            notifyUploadSuccess();
        });
    }

    public final void postPrepare(String filePath) {
        VIULogger.water(3, TAG, "postPrepare");
        AppExecutors.mainThread().execute(() -> {
            showProgressDialog(filePath);
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image is accepted only when a pattern is still stored; otherwise the method
        // returns false, reporting the result as not handled.
        if (requestCode == 1801 && resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(putFileUrl)) {
            Uri uri = data.getData();
            String imgPath = MediaUtils.getPathFromUri(mActivity, uri);
            if (TextUtils.isEmpty(imgPath)) {
                String msg = "Unable to get file path";
                postFail(msg);
                return true;
            }
            // The dialog is queued on the main thread before uploadImage starts, and the
            // compression inside uploadImage runs on the calling thread.
            postPrepare(imgPath);
            uploadImage(imgPath);
            return true;
        }
        return false;
    }

    public final void uploadImage(String filePath) {
        VIULogger.water(3, TAG, "uploadImage filePath: " + filePath);
        if (!TextUtils.equals(filePath, "null") && !TextUtils.isEmpty(filePath)) {
            if (!TextUtils.isEmpty(putFileUrl)) {
                Context context = mActivity;
                File imageFile = new File(filePath);
                long fileLength = imageFile.length();
                // Only files over 2 MB (2,097,152 bytes) are re-encoded; smaller ones are sent as
                // they are.
                if (fileLength > 1024 * 1024 * 2) {
                    String fileType = ".png";
                    // The extension, dot included, picks both the cache file suffix and the output
                    // format; a path without a dot keeps .png.
                    int subIndex = filePath.lastIndexOf('.');
                    if (subIndex != -1 && subIndex < filePath.length()) {
                        fileType = filePath.substring(subIndex);
                    }
                    File cacheDir = context.getCacheDir();
                    File cacheFile = new File(cacheDir, System.currentTimeMillis() + fileType);
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, bounds);
                    int inSample = 1;
                    // For a 4000x3000 image the halves are 2000x1500. inSample 1 passes both
                    // checks and becomes 2, then 1000 is below 1024, so decoding uses 2 and yields
                    // about 2000x1500.
                    if (bounds.outHeight > 720 || bounds.outWidth > 1024) {
                        final int halfHeight = bounds.outHeight / 2;
                        final int halfWidth = bounds.outWidth / 2;
                        // double the sample size while the halved image still covers 1024x720
                        while ((halfHeight / inSample) >= 720 && (halfWidth / inSample) >= 1024) {
                            inSample *= 2;
                        }
                    }
                    bounds.inSampleSize = inSample;
                    bounds.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, bounds);
                    boolean flag = false;
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int quality = 100;
                        Bitmap.CompressFormat format;
                        // Matching ignores case; .jpeg and any other extension fall back to PNG.
                        fileType = fileType.toLowerCase(Locale.ROOT);
                        if (TextUtils.equals(".png", fileType)) {
                            format = Bitmap.CompressFormat.PNG;
                        } else if (TextUtils.equals(".jpg", fileType)) {
                            format = Bitmap.CompressFormat.JPEG;
                        } else if (TextUtils.equals(".webp", fileType)) {
                            format = Bitmap.CompressFormat.WEBP;
                        } else {
                            format = Bitmap.CompressFormat.PNG;
                        }
                        // lower the quality until the result fits in 2 MB or quality drops below 30
                        while (true) {
                            bitmap.compress(format, quality, baos);
                            int limit = 1024 * 1024 * 2;
                            // Above the 2 MB limit the size in KB is over 2048, so offset is 60.
                            // Quality goes from 100 to 40, and a second oversized result takes it
                            // to -20 and ends the loop.
                            if (baos.toByteArray().length > limit) {
                                int byteSize = baos.toByteArray().length / 1024;
                                int offset;
                                if (byteSize > 1000) {
                                    offset = 60;
                                } else if (byteSize > 750) {
                                    offset = 40;
                                } else if (byteSize > 500) {
                                    offset = 20;
                                } else {
                                    offset = 10;
                                }
                                baos.reset();
                                quality -= offset;
                                // Breaking here follows reset, so the stream is empty. Nothing is
                                // written, flag stays false and the original file is uploaded.
                                if (quality < 30) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                            byte[] bytes = baos.toByteArray();
                            if (bytes.length != 0) {
                                fos.write(bytes);
                                fos.flush();
                                flag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // only an empty result rules out the cache file; it is still used if it exists
                            flag = true;
                        } finally {
                            // The bitmap and stream are released whether or not the write
                            // succeeded.
                            MediaUtils.closeQuietly(bitmap);
                            MediaUtils.closeQuietly(baos);
                        }
                    }
                    if (flag && cacheFile.exists()) {
                        filePath = cacheFile.getAbsolutePath();
                    }
                }
                String fileName;
                if (TextUtils.isEmpty(filePath)) {
                    fileName = "";
                } else {
                    fileName = filePath;
                    // Only the part after the last slash names the file; a path with no slash is
                    // used whole.
                    int lastSeparator = filePath.lastIndexOf('/');
                    if (lastSeparator != -1 && lastSeparator < filePath.length()) {
                        fileName = filePath.substring(lastSeparator + 1);
                    }
                }
                fileName = fileName.trim();
                // putFileUrl is a format pattern whose first specifier receives the trimmed file
                // name: a pattern ending in /%s with photo.jpg ends in /photo.jpg. A pattern with
                // no specifier ignores the name.
                putFileUrl = String.format(putFileUrl, fileName);
                VIULogger.water(3, TAG, "finalFilePath: " + filePath + "\nmPutFileUrl: " + putFileUrl);
                // The lambda needs an effectively final copy because filePath may have been
                // reassigned to the cache file.
                String finalFilePath = filePath;
                AppExecutors.networkIO().execute(() -> {
                    putFile(finalFilePath);
                });
            } else {
                String msg = "mPutFileUrl is empty";
                postFail(msg);
            }
        } else {
            String msg = "filePath is empty";
            postFail(msg);
        }
    }

    @Override
    public void deny(String[] permissions) {
        VIULogger.water(3, TAG, "permission deny: " + Arrays.toString(permissions));
    }

    @Override
    public void grand(String[] permissions) {
        // grand opens the album only if the write permission is actually held.
        if (!MediaUtils.hasPermission(mActivity, WRITE_EXTERNAL_STORAGE)) {
            VIULogger.water(3, TAG, "permission grand: No permission");
            return;
        }
        postOpenAlbum();
    }

    @Override
    public void onWork(Bundle data) {
        VIULogger.water(3, TAG, "UploadImageTask onWork");
        // An empty fileUrl does not stop the flow here, and the album still opens. The empty
        // pattern is then rejected later, in uploadImage or onActivityResult.
        putFileUrl = data.getString("fileUrl");
        if (!MediaUtils.hasPermission(mActivity, WRITE_EXTERNAL_STORAGE)) {
            // 没有权限要重新申请
            VIULogger.water(3, TAG, "UploadImageTask requestPermissions");
            LightPermissionManager.requestOrDispatchPermission(new TaskPermissionRequest(this, new String[]{WRITE_EXTERNAL_STORAGE}, 21000002));
            return;
        }
        postOpenAlbum();
    }
}
