/*
 * Turns a file path into a content URI from the FileProvider whose authority is the package name
 * plus ".micro.fileprovider", puts it in an ACTION_SEND intent, and opens the system chooser from
 * the application context held in YiKeApp.sContext.
 */
package com.telderex.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.telderex.base.YiKeApp;

import java.io.File;

/**
 * Shares a file through the system share sheet, reached by the app's FileProvider.
 */
public class YiKeShare {

    /** type 1: an image */
    public static final int TYPE_IMAGE = 1;

    private YiKeShare() {
    }

    public static void shareImage(String path, int type) {
        Context context = YiKeApp.sContext;
        if (context == null || path == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".micro.fileprovider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type == TYPE_IMAGE ? "image/jpeg" : "*/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the URI; without this flag the target could not open the
        // stream.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        // Needed because the chooser is started from an application context, not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
