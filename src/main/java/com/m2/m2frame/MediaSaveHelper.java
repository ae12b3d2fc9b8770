/*
 * Copies an existing file into the device's DCIM picture area and returns a Uri for the copy, or
 * null. Below Android Q it needs WRITE_EXTERNAL_STORAGE, writes directly to the public DCIM
 * directory and broadcasts a media-scan request. From Q on it inserts a pending MediaStore row,
 * streams the bytes into it and then clears the pending flag. When the permission is missing,
 * requestPermission either shows the system dialog or opens the app's settings page, and the save
 * returns null, so the caller has to try again once access is granted.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaSaveHelper {
    private static final String TAG = "MediaSaveHelper";
    /**
     * Request code handed to requestPermissions; the grant result comes back to the activity's
     * onRequestPermissionsResult under this value.
     */
    private static final int REQUEST_PERMISSION = 212;

    /**
     * copy a file into the album
     *
     * @param activity
     * @param filePath
     * @return the uri of the saved file, or null on failure
     */
    public static Uri saveAlbum(Activity activity, String filePath) {
        // The suffix is the text after the last dot, so "/x/a.png" gives "png"; with no dot,
        // lastIndexOf is -1 and the whole path becomes the suffix. The new name is the current
        // millisecond count plus that suffix, e.g. "1234.png".
        String imgsuffix=filePath.substring(filePath.lastIndexOf(".")+1);
        String imageName=System.currentTimeMillis()+"."+imgsuffix;//不带路径的文件名称
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!isGranted(activity)) {
                Log.e(TAG, "save to album need storage permission");
                requestPermission(activity);
                return null;
            }

            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(folder, imageName);
            FileOutputStream out = null;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                out = new FileOutputStream(file);
                int len = -1;
                byte[] buf = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                // Copy errors are printed, not rethrown; the result depends only on whether the
                // target file exists afterwards.
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the output does not
                // skip closing the input.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
            if (file.exists()) {
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                // The scan broadcast asks the media scanner to index the new file so gallery apps
                // list it.
                Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scannerIntent.setData(uri);
                activity.sendBroadcast(scannerIntent);
                return uri;
            }

            return null;
        } else {
            Uri collection;
            String status = Environment.getExternalStorageState();
            // Uses the external images collection when storage is mounted, and the internal one
            // otherwise.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            // IS_PENDING set to 1 keeps the row hidden from other apps until the bytes are
            // written; it is reset to 0 after the copy.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = resolver.insert(collection, values);
            // insert gives null when the row cannot be created, and in that case nothing is opened
            // or written.
            if (uri == null) {
                return null;
            }
            try (InputStream inputStream = new FileInputStream(filePath); OutputStream out = resolver.openOutputStream(uri)) {
                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(uri,values,null,null);
                return uri;
            } catch (Exception e) {
                e.printStackTrace();
                // If there was an error delete the entry
                resolver.delete(uri, null, null);
                return null;
            }
        }
    }

    private static boolean isGranted(Context context) {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int permissionState = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return permissionState == PackageManager.PERMISSION_GRANTED;
        }
    }

    private static void requestPermission(Activity activity) {
        // Below API 23 this does nothing, and saveAlbum never reaches it there because isGranted
        // already returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean showTips = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a never-ask-again denial, so this stored flag tells the two cases apart.
            boolean asked = prefs.getBoolean("storage_permission_asked", false);
            // If the rationale should be shown or the permission was never asked for, the dialog
            // is requested; otherwise the user is sent to app settings, since a permission set to
            // never ask again can only be granted there.
            if (showTips || !asked) {
                // The flag is stored before the dialog appears, so a later call that has no
                // rationale to show goes to settings instead.
                prefs.edit().putBoolean("storage_permission_asked", true).apply();
                List<String> permissions = new ArrayList<String>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                final String[] mPermissionList = permissions.toArray(new String[0]);
                activity.requestPermissions(mPermissionList, REQUEST_PERMISSION);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" Uri with this app's package name opens the settings page for this
                // app.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }
    }
}
